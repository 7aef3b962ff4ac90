/*
 * Status strings that replies are compared against, and per-user media folder paths under external
 * storage.
 */
package com.veldanix.utils;

import android.os.Environment;

public class CommonUtils {

	/**
	 * 接口返回网络数据状态
	 * */
	public static final String success = "Success";//成功
	public static final String fail = "Fail";//失败
	public static final String error = "Error";//错误
	public static final String cancel = "Cancel";//取消
	
	/**
	 * 视频存储路径
	 */
	public static String getVideoPath(String UserId){
		// No trailing slash here, unlike getPhotoPath: user "u1" yields ".../runo/video/u1".
		return Environment.getExternalStorageDirectory().getPath()+ "/runo/video/"+UserId;
	}
	/**
	 * 截图存储路径
	 */
	public static String getPhotoPath(String UserId){
		return Environment.getExternalStorageDirectory().getPath() + "/runo/photo/"+ UserId +"/";
	}
	/**
	 * 缓存视频存储路径
	 */
	public static String getDownVideoPath(String UserId){
		return Environment.getExternalStorageDirectory().getPath() + "/runo/netVideo/"+UserId;
	}
}
