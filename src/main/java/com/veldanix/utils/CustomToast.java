/*
 * Shows a long toast built from a custom layout, centred vertically.
 */
package com.veldanix.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ei.ei.R;

/**
 * 自定义土丝
 * @ClassName: CustomToast
 */
public class CustomToast {
	/**
	 * 显示自定义土丝
	 * @Title: showCustomToast
	 */
	public static void showCustomToast(Context ctx,String info){
		// The layout is inflated without a parent, because the Toast itself hosts the view.
		View toastRoot = LayoutInflater.from(ctx).inflate(R.layout.custom_toast, null,false);
		TextView tv = (TextView) toastRoot.findViewById(R.id.tv_info);
		tv.setText(info);
		Toast toast = new Toast(ctx);
		// Centred vertically with zero x and y offsets.
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(toastRoot);
		toast.show();
	}
}
