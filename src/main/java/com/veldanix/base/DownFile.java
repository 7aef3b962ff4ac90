/*
 * Downloads an APK on AsyncTask's background thread into external storage, resuming from the
 * existing file length through an HTTP Range header, and installs it when complete. Because
 * download() runs off the UI thread, every progress update and outcome is posted to
 * messageHandler, which updates the dialog's bar and text views, closes the dialog, shows toasts
 * or launches the installer. The static isDownLoading flag is set by the constructor and cleared
 * by cancelDown(); the read loop polls it, and once it ends on a cleared flag a CANCEL message is
 * posted.
 */
package com.veldanix.base;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.veldanix.utils.BaseUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DownFile extends AsyncTask implements IDownloadSucc {
	/**
	 * Static, so it is shared by every instance; getDownLoading() exposes it to other classes.
	 */
	private static boolean isDownLoading = false;// 是否允许下载
	private static final int DOWNLOAD_ERROR = 0;
	private static final int DOWNLOAD_SUCCESS = 1;
	private static final int SDCARD_NOMEMORY = 2;
	private static final int NONET = 3;
	private static final int UPDATE = 4;
	private static final int CANCEL = 5;
	PendingIntent pendIntent = null;
	BaseSharedPreferences util = null;
	RemoteViews contentView = null;
	private AlertDialog dialog;
	private ProgressBar bar;
	private TextView tv_progress;
	private TextView tv_down_speed;
	private TextView tv_package;
	private String filePath = null;
	private String downloadURL = null;
	private double speed = 0;
	private double prevTime = 0;
	private int BUFFER_SIZE = 8192;
	private Context context;

	public DownFile(Context context, String downloadURL,String version, AlertDialog dialog, ProgressBar bar,TextView tv_progress,TextView tv_down_speed,TextView tv_package) {
		this.context = context;
		this.dialog = dialog;
		this.bar = bar;
		this.tv_progress=tv_progress;
		this.tv_down_speed=tv_down_speed;
		this.tv_package=tv_package;
		DownFile.isDownLoading = true;
		util = new BaseSharedPreferences(context);
		/**
		 * 文件名带版本号
		 */
		filePath=Environment.getExternalStorageDirectory().getPath()+"/TrackGPS-"+version+".apk";
		this.downloadURL = downloadURL;
	}

	public static boolean getDownLoading() {
		return isDownLoading;
	}

	/**
	 * Any exception escaping download() is reported as DOWNLOAD_ERROR.
	 */
	protected Object doInBackground(Object... params) {
		try {
			download();
		} catch (Exception e) {
			downException();
		}
		return null;
	}

	private void installApk(String filePath) {
		File file = new File(filePath);
		Intent intent = new Intent();
		// Needed because the context may not be an Activity, and starting an activity from a
		// non-Activity context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(file), type);
		context.startActivity(intent);
	}

	/*
	 * 定期更新下载
	 */
	private void updateProgress(int length, int downLength, double Speed) {
		// 计算百分比
		DecimalFormat decFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		// Locale.US keeps the decimal point a dot so parseDouble accepts it. Example: 512 of 1024
		// bytes gives 0.5, formatted "0.50", giving 50%.
		String strRatio = decFormat.format(((double) downLength / (double) length));
		double dblRatio = Double.parseDouble(strRatio);
		int intPercentage = (int) (dblRatio * 100);
		String strPercentage = String.valueOf(intPercentage) + "%";

		String used = decFormat.format(Speed);
		Double.parseDouble(used);
		tv_progress.setText("已下载："+strPercentage);
		tv_down_speed.setText("当前速度："+used+"/kbps");
		
		bar.setProgress(intPercentage);
		// The secondary bar runs five points ahead of the real progress.
		bar.setSecondaryProgress(intPercentage + 5);
		
		DecimalFormat df = new DecimalFormat(".##"); 
		// The first division is integer, so the remainder is dropped: 5,000,000 bytes gives 4882,
		// then 4.7676, shown as "4.77" MB.
		double count=length/1024/1024.0;
		tv_package.setText("安装包："+df.format(count)+"MB");
		// The dialog closes itself at 100% even before the success message arrives.
		if (intPercentage == 100) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
	}

	/*
	 * 取消下载
	 */
	private void cancel() {
		dialog.dismiss();
	}

	/**
	 * Only clears the shared flag; the read loop notices it on its next iteration and then posts
	 * CANCEL through cancelDown(true).
	 */
	public void cancelDown() {
		DownFile.isDownLoading = false;
	}

	/**
	 * 上次下载位置（固定为0）
	 */
	@SuppressWarnings("unused")
	private int getStartDownLocal() {
		return 0;
	}

	/*
	 * 下载方法
	 */
	public void download() throws Exception {
		// Each precondition failure posts its own message and returns before any network access.
		if (!BaseUtil.hasSDCard()) {
			messageHandler.sendEmptyMessage(SDCARD_NOMEMORY);
			return;
		} else if (!BaseUtil.hasInternet(context)) {
			messageHandler.sendEmptyMessage(NONET);
			return;
		}
		File file = new File(filePath);
		HttpURLConnection conn = null;
		RandomAccessFile accessFile = null;
		URL url = new URL(downloadURL);

		// Is -1 when the server sends no Content-Length or the request fails.
		int totalLen = getServerFileLength(url);
		int startPosition = 0;
		// A non-empty local file is either already complete, so installation starts immediately,
		// or treated as a partial download whose length becomes the resume point.
		if (file.length() > 0) {
			if (totalLen == file.length()) {
				finishDownload();
				return;
			}
			startPosition = (int) file.length();
			progress(UPDATE, startPosition, totalLen);
		}
		try {
			accessFile = new RandomAccessFile(file, "rw");
			// 移动到本地文件尾部
			long fileLen = accessFile.length();
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// Example: a 300000-byte partial file sends "bytes=300000-", asking only for the
			// remainder.
			String start = "bytes=" + fileLen + "-";
			// 获得本地文件的下载点，告诉服务器，我需要从现在开始的，之前的我就不要啦。
			conn.setRequestProperty("Range", start);
	

			InputStream is = conn.getInputStream();
	

			// 下面的缓冲流其实只是一层包装而已，可以不要
			BufferedInputStream bin = new BufferedInputStream(is);
			// 开始下载
			accessFile.seek(fileLen);
			// The file pointer was moved to the end, so every write below appends after the bytes
			// already on disk.
			byte[] buffer = new byte[BUFFER_SIZE];
			int bufferSize = -1;
			int downloadCount = 0;
			while (isDownLoading) {
				bufferSize = bin.read(buffer);
				if (bufferSize == -1) {
					break;
				}
				accessFile.write(buffer, 0, bufferSize);
				startPosition += bufferSize;
				// Reports on the first chunk and then about every 2 percentage points. With
				// downloadCount at 2, the next report needs 4%, then 6%. The 100L keeps the
				// multiplication in long to avoid int overflow.
				if (downloadCount == 0 || (startPosition * 100L / totalLen) - 2 >= downloadCount) {
					if (prevTime != 0) 
						speed = totalLen / 100.0 * 2.0 / 1024.0 / Math.max(1, System.currentTimeMillis() - prevTime) * 1000.0;
					prevTime = System.currentTimeMillis();
					downloadCount += 2;
					progress(UPDATE, startPosition, totalLen);
				}
			}
			// The loop ends either at end of stream or because the flag was cleared; only the
			// latter posts CANCEL.
			if (!isDownLoading) {
				cancelDown(true);
			}
			// Success is declared only when the local file length equals the server length;
			// otherwise no outcome message is posted from here.
			if (accessFile.length() == totalLen) {
				finishDownload();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			downException();
		} finally {
			try {
				accessFile.close();
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 获取远程文件大小
	 */
	private int getServerFileLength(URL url) {
		HttpURLConnection conn = null;
		int len = -1;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			len = conn.getContentLength();
		} catch (IOException e) {
		} finally {
			conn.disconnect();
		}
		return len;
	}

	private void sendMessage(int what) {
		Message message = messageHandler.obtainMessage();
		message.what = what;
		messageHandler.sendMessage(message);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs DownFile, so
	 * handleMessage runs on that thread.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (UPDATE == msg.what) {
				// progress() puts the downloaded bytes in arg1 and the total in arg2, so the two
				// are passed here in swapped order.
				updateProgress(msg.arg2, msg.arg1, speed);
				return;
			}
			switch (msg.what) {
			// The dialog is closed before the package installer is launched.
			case DOWNLOAD_SUCCESS:
				cancel();
				installApk(filePath);
				break;
			case DOWNLOAD_ERROR:
				cancel();
				BaseUtil.showToast(context, "下载失败，请重试！");
				break;
			case SDCARD_NOMEMORY:
				cancel(); 
				BaseUtil.showToast(context, "下载失败，请检查手机内存或者SD卡空间是否不足！");
				break;
			case NONET:
				cancel();
				BaseUtil.showToast(context, "请检查网络是否可用！");
				break;
			case CANCEL:
				cancel();
				BaseUtil.showToast(context, "取消下载");
				break;
			}
		}
	};

	public void finishDownload() {
		sendMessage(DOWNLOAD_SUCCESS);
	}

	public void progress(int what, int arg1, int arg2) {
		Message msg = messageHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		messageHandler.sendMessage(msg);
	}

	public void downException() {
		sendMessage(DOWNLOAD_ERROR);
	}

	/**
	 * The boolean only separates this overload from cancelDown(); this one posts CANCEL without
	 * touching the flag.
	 */
	public void cancelDown(boolean tag) {
		sendMessage(CANCEL);
	}
}
