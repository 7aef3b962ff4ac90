/*
 * Callbacks through which a download reports its progress and how it ended.
 */
package com.veldanix.base;

/**
 * 下载回调
 */
public interface IDownloadSucc {

	public void finishDownload();

	public void progress(int what, int arg1, int arg2);

	public void downException();

	public void cancelDown(boolean tag);
}
