/*
 * Empties a directory tree but keeps its top folder.
 */
package com.obvetor.cof.utils;

import java.io.File;

public class MyFileUtil {

	/** 删除目录下的所有文件（含子目录），目录本身保留；目录不存在时不做任何事 */
	public static void deleteAllFiles(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Subdirectories are emptied first, because File.delete fails on a directory that
				// still has entries.
				deleteAllFiles(f);
			}
			f.delete();
		}
	}
}
