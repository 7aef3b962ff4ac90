/*
 * Splash screen that checks for an update on creation through UpdateBusiness. It offers the update
 * prompt when the server reports a new version. Otherwise, or once the user cancels, it opens
 * MainActivity and finishes itself.
 */
package com.ei.ei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.veldanix.pojo.UpdateVersion;

public class WelComeActivity extends Activity {

	private UpdateBusiness business;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wel);
		business = new UpdateBusiness(this, new UpdateBusiness.IUpdateVersion() {

			@Override
			public void updateVersionInfo(UpdateVersion info) {
				if (info != null) {

					// Only the exact string "1" counts as a new version. Every other value goes
					// straight to the main screen.
					if ("1".equals(info.getHaveNewVersion())) {
						business.handleUpdateVersion(info);
					} else {
						jumpMain();
					}

				} else {
					jumpMain();
				}

			}

			@Override
			public void cancelResult() {
				jumpMain();
			}
		});
		// 从服务端获取升级信息
		business.updateVersionPost();

	}

	private void jumpMain() {
		Intent i = new Intent();
		i.setClass(WelComeActivity.this, MainActivity.class);
		startActivity(i);
		finish();
	}

}
