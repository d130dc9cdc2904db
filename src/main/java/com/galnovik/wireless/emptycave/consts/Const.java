/*
 * Holds one shared base directory, computed from external storage when the class first loads;
 * callers append "/" and a file name.
 */
package com.galnovik.wireless.emptycave.consts;

import android.os.Environment;

public class Const {
	/**
	 * 应用在外部存储上的目录（不带结尾的“/”）：Tour.db、手绘地图 Map/ 和下载的文件都放在这里
	 */
	public static String APPPATH = Environment.getExternalStorageDirectory()
			.getPath() + "/emptycave";
}
