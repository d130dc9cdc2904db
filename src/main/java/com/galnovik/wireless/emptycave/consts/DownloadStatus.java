/*
 * Handler message codes for the download-and-unzip flow, numbered 1000 to 1007. Each must stay
 * distinct, because a receiver tells the events apart only by this integer value.
 */
package com.galnovik.wireless.emptycave.consts;

public class DownloadStatus {

	/**
	 * handler message ：下载＿取消
	 * */
	public static final int MESSAGE_DOWNLOAD_CANCEL = 1000;
	/**
	 * handler message ：更新文件下载进度
	 * */
	public static final int MESSAGE_UPDATE_DOWNLOAD_PROGRESS = 1001;

	/**
	 * 下载结束
	 */
	public static final int MESSAGE_DOWNLOAD_FINISH = 1002;

	/**
	 * 解压开始
	 */
	public static final int MESSAGE_UNZIP_START = 1003;
	/**
	 * 解压结束
	 */
	public static final int MESSAGE_UNZIP_END = 1004;
	/**
	 * 解压错误
	 */
	public static final int MESSAGE_UNZIP_ERROR = 1005;

	/**
	 * 下载错误
	 */
	public static final int MESSAGE_DOWNLOAD_ERROR = 1006;

	/**
	 * 开始下载
	 */
	public static final int MESSAGE_DOWNLOAD_START = 1007;
}
