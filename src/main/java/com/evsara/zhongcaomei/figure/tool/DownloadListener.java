package com.evsara.zhongcaomei.figure.tool;

/**
 * Callbacks from Downloader to DownloadService. In onProgress, Downloader always passes what as 1.
 */
public interface DownloadListener {
	/**
	 * 下载开始
	 * 
	 * @param progress
	 */
	public void onStart(int progress);

	/**
	 * 下载继续
	 */
	public void onResume();

	/**
	 * 下载进度
	 * 
	 * @param progress
	 */
	public void onProgress(int progress, int fid, int what);

	/**
	 * 下载暂停
	 */
	public void onPause();

	/**
	 * 下载取消
	 */
	public void onCancel(int fid);

	/**
	 * 下载成功
	 */
	public void onSuccess(int fid);

	/**
	 * 下载失败
	 */
	public void onFail(int fid);
}
