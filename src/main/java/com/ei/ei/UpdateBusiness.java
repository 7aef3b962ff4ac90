/*
 * Runs the in-app update flow. updateVersionPost sends the installed version name as a
 * "CheckUpdateVersion" request and hands an UpdateVersion to the IUpdateVersion listener. Any
 * non-success reply becomes "no new version". handleUpdateVersion asks the user whether to update.
 * Yes leads to popUpdateInfo, which checks for an SD card and starts a DownFile download behind a
 * progress dialog. Declining, a missing SD card or cancelling the download all end in
 * cancelResult, so the caller can continue.
 */
package com.ei.ei;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldanix.base.BaseSharedPreferences;
import com.veldanix.base.DownFile;
import com.veldanix.base.HttpPostThread;
import com.veldanix.pojo.ResponseInfo;
import com.veldanix.pojo.UpdateVersion;
import com.veldanix.utils.BaseUtil;
import com.veldanix.utils.CustomToast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateBusiness {

	/**
	 * Every dialog here is built from this context, so it has to be one that can show windows,
	 * such as the calling Activity.
	 */
	private Context ctx;

	/**
	 * Gets the version check result and each cancellation from the prompts and the download.
	 */
	private IUpdateVersion versionInfo;

	private boolean isHand = false;
	/**
	 * Each handleUpdateVersion call replaces this with its new prompt, so setUpdateDialog can
	 * dismiss it later. The download dialog is never stored here.
	 */
	private AlertDialog alertDialog;

	public UpdateBusiness(Context ctx, IUpdateVersion versionInfo) {
		this.ctx = ctx;
		this.versionInfo = versionInfo;
	}


	/**
	 * Reports true only when a running process is named after this package and has foreground
	 * importance. A null process list or no match gives false.
	 */
	boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) ctx
				.getApplicationContext().getSystemService(
						Context.ACTIVITY_SERVICE);
		String packageName = ctx.getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 请求更新地址
	 */
	public void updateVersionPost() {

		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm
					.getPackageInfo(ctx.getPackageName(), 0);
			// The server compares against the user-visible versionName string, not the numeric
			// versionCode.
			String localVersion = pi.versionName;

			HttpPostThread http = new HttpPostThread(ctx, true);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("localVersion", localVersion));
			http.setParams(params);
			http.start_Thread("CheckUpdateVersion", params,
					new HttpPostThread.PostUICallBack() {

						@Override
						public void postUICallBack(ResponseInfo obj) {
							// Only "Success" parses the payload. "Fail", a null response and any
							// other status all report haveNewVersion "0", so the listener treats
							// them as "no update" rather than as errors.
							if (obj != null
									&& "Success".equals(obj.getStatus())) {
								UpdateVersion info = obj.getObject(UpdateVersion.class);
								// 更新版本信息
								versionInfo.updateVersionInfo(info);
							} else if (obj != null
									&& "Fail".equals(obj.getStatus())) {
								UpdateVersion info = new UpdateVersion();
								// 0 无新版本
								info.setHaveNewVersion("0");
								versionInfo.updateVersionInfo(info);
							} else {
								UpdateVersion info = new UpdateVersion();
								// 0 无新版本
								info.setHaveNewVersion("0");
								versionInfo.updateVersionInfo(info);
							}
						}
					}, "正在请求数据");

		} catch (Exception e) {
			// If the package lookup or the request setup throws, the error is only logged and the
			// listener gets no callback.
			e.printStackTrace();
		}
	}

	/**
	 * Passes the info through handleUpdate to handleUpdateVersion unchanged.
	 */
	private void judgeUpdateWay(final UpdateVersion info) {
		handleUpdate(info);
	}

	/**
	 * 分版本处理更新方式
	 *
	 * @param info
	 */
	private void handleUpdate(final UpdateVersion info) {
		handleUpdateVersion(info);
	}

	private void recordIsFirstNeed(boolean isFirstNeed) {
		BaseSharedPreferences sharedPreferencesUtil = new BaseSharedPreferences(
				ctx);
		// Stored under the key "isFirst". getIsFirstNeed reads it back and defaults to true when
		// nothing has been saved yet.
		sharedPreferencesUtil.saveBoolean("isFirst", isFirstNeed);
	}

	private boolean getIsFirstNeed() {
		BaseSharedPreferences sharedPreferencesUtil = new BaseSharedPreferences(
				ctx);
		return sharedPreferencesUtil.getBoolean("isFirst", true);
	}

	/**
	 * 更新版本
	 *
	 * @param info
	 */
	public void handleUpdateVersion(final UpdateVersion info) {

		final String latestVersion = info.getVersionName();
		// 弹出更新
		final AlertDialog updateDialog = new AlertDialog.Builder(ctx)
				.create();
		alertDialog = updateDialog;
		LayoutInflater inflater = LayoutInflater.from(ctx);
		View updateVersion = inflater.inflate(R.layout.down_updatetip, null);
		TextView view = (TextView) updateVersion
				.findViewById(R.id.tv_content);

		TextView tv_version = (TextView) updateVersion
				.findViewById(R.id.tv_version);
		// The version shown comes from the server's versionName, with a "V" in front.
		tv_version.setText("发现新版本 :V" + latestVersion + "，是否立即更新？");

		// 是
		Button update = (Button) updateVersion.findViewById(R.id.btn_yes);

		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 更新
				updateDialog.dismiss();

				// The prompt is dismissed first, so only the download dialog stays on screen.
				popUpdateInfo(info.getAPKUrl(), info.getVersionName());
			}
		});

		// 否
		Button noNeedUpgrade = (Button) updateVersion
				.findViewById(R.id.btn_no);
		noNeedUpgrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declining goes straight to cancelResult, which lets the caller move on without
				// updating.
				updateDialog.cancel();

				versionInfo.cancelResult();

			}
		});
		// The dialog is shown before its window content is replaced. Setting the content first
		// would be overwritten when the AlertDialog installs its own layout on show.
		updateDialog.show();
		updateDialog.getWindow().setContentView(updateVersion);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates UpdateBusiness. Only
	 * what == 1 is handled, showing the storage failure toast; other values are ignored.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					CustomToast.showCustomToast(ctx, "下载失败，请检查手机内存或者SD卡空间是否不足！");
					break;
			}
		}

	};

	public void popUpdateInfo(String downloadUrl, String latestVersion) {

		// Without an SD card no download starts. The failure toast is queued and the listener is
		// told the update was cancelled.
		if (!BaseUtil.hasSDCard()) {
			Message message = messageHandler.obtainMessage();
			message.what = 1;
			messageHandler.sendMessage(message);
			versionInfo.cancelResult();
		} else {

			final AlertDialog progressDialog = new AlertDialog.Builder(ctx)
					.create();
			LayoutInflater inflater = LayoutInflater.from(ctx);
			View down_progressbar = inflater.inflate(R.layout.down_progressbar,
					null);
			ProgressBar pb_down = (ProgressBar) down_progressbar
					.findViewById(R.id.pb_down);

			TextView tv_tipInfo = (TextView) down_progressbar
					.findViewById(R.id.tv_tipInfo);
			TextView tv_down_speed = (TextView) down_progressbar
					.findViewById(R.id.tv_down_speed);
			TextView tv_package = (TextView) down_progressbar
					.findViewById(R.id.tv_package);

			Button btn_cancel = (Button) down_progressbar
					.findViewById(R.id.btn_cancel);
			// This follows the same show-then-setContentView order as the update prompt.
			progressDialog.show();
			progressDialog.getWindow().setContentView(down_progressbar);

			// DownFile gets the application context, the progress dialog and its views.
			final DownFile downApk = new DownFile(ctx.getApplicationContext(),
					downloadUrl, latestVersion, progressDialog, pb_down, tv_tipInfo,
					tv_down_speed, tv_package);
			downApk.execute();

			btn_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The task is cancelled before cancelDown, and only then is the dialog closed
					// and the listener notified.
					downApk.cancel(true);
					downApk.cancelDown();
					progressDialog.dismiss();
					versionInfo.cancelResult();
				}
			});
		}

	}

	/**
	 * This closes only the stored update prompt, and only while it is showing.
	 */
	public void setUpdateDialog() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}

	/**
	 * updateVersionInfo carries the server's answer; cancelResult means the update was declined,
	 * could not start, or was cancelled.
	 */
	public interface IUpdateVersion {

		public void updateVersionInfo(UpdateVersion info);

		public void cancelResult();
	}

}
