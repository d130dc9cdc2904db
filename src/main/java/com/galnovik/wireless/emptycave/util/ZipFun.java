/*
 * Extracts a zip archive into a folder in one pass over a ZipInputStream, creating directories as
 * needed and overwriting existing files. Each entry's canonical path is checked against the
 * destination's canonical path. Entries that resolve outside it are skipped and make the result
 * false, while later entries still extract; an IO error ends the pass.
 */
package com.galnovik.wireless.emptycave.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压工具
 */
public class ZipFun {

	private static final String TAG = "ZipFun";

	/**
	 * 把 zipPath 的压缩包解压到 destFolder，按需建立目录，同名文件覆盖。
	 * 路径落在 destFolder 之外的条目不解压。
	 * 
	 * @return 全部条目解压成功时为 true；文件读不了、不是压缩包（读不出任何条目）、或有条目被拒绝时为 false
	 */
	public static boolean unZip(String zipPath, String destFolder) {
		boolean result = true;
		int entryCount = 0;
		ZipInputStream zis = null;
		try {
			File dest = new File(destFolder);
			if (!dest.isDirectory() && !dest.mkdirs()) {
				Lg.e(TAG, "cannot create " + destFolder);
				return false;
			}
			// The trailing separator makes the prefix test match whole path components, so a
			// sibling such as dest-other does not count as inside dest.
			String destPath = dest.getCanonicalPath() + File.separator;
			zis = new ZipInputStream(new FileInputStream(zipPath));
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				entryCount++;
				File target = new File(dest, entry.getName());
				String targetPath = target.getCanonicalPath();
				// The target also gets a separator, so an entry that resolves to the folder itself
				// still passes the prefix test.
				if (!(targetPath + File.separator).startsWith(destPath)) {
					Lg.e(TAG, "refused entry outside the folder: " + entry.getName());
					result = false;
					continue;
				}
				if (entry.isDirectory()) {
					if (!target.isDirectory() && !target.mkdirs()) {
						throw new IOException("cannot create " + targetPath);
					}
					continue;
				}
				File parent = target.getParentFile();
				if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
					throw new IOException("cannot create " + parent.getPath());
				}
				// copy closes only the file stream. The ZipInputStream stays open for the next
				// getNextEntry call, which moves past the rest of the current entry.
				copy(zis, new BufferedOutputStream(new FileOutputStream(target)), buffer);
			}
		} catch (IOException e) {
			Lg.e(TAG, "unzip " + zipPath + " failed: " + e);
			result = false;
		} finally {
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		// 读不出任何条目的文件不是压缩包
		return result && entryCount > 0;
	}

	private static void copy(InputStream in, OutputStream out, byte[] buffer)
			throws IOException {
		try {
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			out.close();
		}
	}
}
