/*
 * Recursively empties a directory. Each subdirectory is emptied and then deleted, and each file is
 * deleted, but the starting directory itself is kept; a missing path only prints a message.
 */
package com.lorrevo.utils;

import java.io.File;

public class FileUtils {
	/**
	 * 删除方法 这里只会把指定路径的文件夹中所有的文件删除，但是不会删除这个文件夹
	 * 
	 * @param file
	 * @param singal
	 */
	public static void delAllFiles(File file, String singal) {
		if (!file.exists()) {
			System.out.println("不存在该路径: " + file);
		} else {
			if (singal == null || "".equals(singal)) {
				singal = "-";
			}
			singal += " -";

			// 不是目录时返回null
			File[] files = file.listFiles();

			// listFiles returns null for a plain file, so a file passed in is left as is.
			if (files != null && files.length > 0) {
				// 遍历目录下所有的文件
				for (File f : files) {
					if (f.isDirectory()) {
						// 如果当前项是子目录
						delAllFiles(f, singal);

						// 递归删空文件夹
						f.delete();
					} else {
						// 删除文件
						f.delete();
					}
				}
			}
		}
	}
}
