/*
 * Static constants for server addresses, cache path, service action names and map settings, plus
 * helpers for the app version, short toasts, network availability and external storage state.
 */
package com.veldanix.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

public class BaseUtil {
	/**正式环境*/
	public static final String PostUrl = "http://www.service-host.example:8000/Ajax/phone.ashx";
	/**正式环境GPS数据请求地址*/
	public static final String GPSUrl = "http://www.gps-host.example/App/AppMobile.ashx";
	/** 缓存路径 */
	public static final String CACHE_DIR = "/mnt/sdcard/Runo/download";

	/** 系统开机启动广播 */
	public static String strBoot = "android.intent.action.BOOT_COMPLETED";
	/** 移动业务基础服务 */
	public static final String Mobilebusiness = "com.veldanix.service.business";
	/** 百度地图的地图默认离地面高度 */
	public final static int baidu_defaultIndex = 15;
	/** 百度地图的默认放大级别 */
	public final static int baidu_defaultZoom = 16;

	/** 程序背景填充透明度 */
	public final static int backGround_Alpha = 100;
	
	/** 登录模块用的服务 */
	public static final String loginMobile ="com.veldanix.service.alarm";

	public static String getVersionName(Context context) {
		// Stays empty when the package lookup throws NameNotFoundException, so callers get ""
		// rather than an exception.
		String version = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
			version = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	public static void showToast(Context context, String showTitle) {
		Toast tst = Toast.makeText(context, showTitle, Toast.LENGTH_SHORT);
		tst.show();
	}

	public static boolean hasInternet(Context cxt) {
		// False is returned when there is no active network, when it is not connected, or when any
		// exception occurs during the lookup.
		boolean is = false;
		try {
			ConnectivityManager conManager = (ConnectivityManager) cxt
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = conManager.getActiveNetworkInfo();
			if (network != null && network.isConnected()) {
				is = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return is;

	}

	/**
	 * 判断是否有SD卡
	 */
	public static boolean hasSDCard() {
		// True only when the storage state string equals MEDIA_MOUNTED exactly, so a read-only
		// mount counts as absent.
		return Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState());
	}

	/**
	 * 读取sdcard的目录
	 */
	public static String getSdcardDir() {
		// When storage is not mounted this returns null, so callers must check before building
		// paths from it.
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

}
