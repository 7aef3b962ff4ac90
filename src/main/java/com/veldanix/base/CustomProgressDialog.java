/*
 * Shows a full-screen, non-layout-inflated loading dialog with a looping animated image, holding
 * at most one dialog per instance. show() does nothing while the held dialog is still visible.
 * close() dismisses it and drops the reference, so the next show() builds a new one. Exceptions in
 * both methods are swallowed.
 */
package com.veldanix.base;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.ei.ei.R;

public class CustomProgressDialog {

	private Dialog dialog = null;

	public void show(Context context) {
		// The one-argument form makes the dialog cancelable by the back key.
		show(context, true);
	}

	public void show(Context context, boolean cancelAble) {
		try {
			// Prevents stacking a second dialog while one is visible; a dialog that was hidden
			// some other way is replaced.
			if (dialog == null || !dialog.isShowing()) {
				LinearLayout ll_main = new LinearLayout(context);
				ll_main.setBackgroundResource(R.drawable.loading_bg);
				ll_main.setGravity(Gravity.CENTER);

				ImageView img = new ImageView(context);
				img.setBackgroundResource(R.drawable.loading_d);
				Animation loadingAnimation = AnimationUtils.loadAnimation(context,R.anim.loading_animation);
				img.startAnimation(loadingAnimation);

				ll_main.addView(img);
			
				dialog = new Dialog(context, R.style.loading_dialog);
				dialog.setCancelable(cancelAble);
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				dialog.setContentView(ll_main, lp);
				dialog.show();
			}
		} catch (Exception e) {
		}
	}

	public void close() {
		try {
			if (dialog != null){
				dialog.dismiss();
				dialog.cancel();
				// Clearing the reference makes the next show() create a fresh dialog rather than
				// reuse a dismissed one.
				dialog = null;
			}
		} catch (Exception e) {

		}
	}
}
