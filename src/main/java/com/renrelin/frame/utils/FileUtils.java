/*
 * Builds the app's download directory path, writes byte arrays or text to files, and deletes file
 * trees. The download path uses external storage when DeviceUtil reports it mounted and the app's
 * internal files directory otherwise, and createAppDownLoadFile makes sure that directory exists.
 * writeFile and write both go through writeAndClose, which closes the stream in a finally block.
 * Failures are logged through LogUtil. writeFile reports them as false, and write returns nothing.
 */
package com.renrelin.frame.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 文件工具：下载目录、写文件、删除目录
 */
public class FileUtils {

	private static final String TAG = "FileUtils";

	/** 下载子目录名 */
	private static final String DOWNLOAD_FOLDER = "download";

	/**
	 * 应用下载目录：SD卡根目录/包名/download（SD卡不可用时为应用私有目录下的 download）
	 */
	public static String getAppDownLoadFilePath(Context context) {
		File root;
		if (DeviceUtil.isSdcardEnable()) {
			// The external path is the storage root, then a folder named after the package, then
			// download.
			root = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
		} else {
			root = context.getFilesDir();
		}
		return new File(root, DOWNLOAD_FOLDER).getAbsolutePath();
	}

	/**
	 * 确保下载目录存在
	 */
	public static boolean createAppDownLoadFile(Context context) {
		File dir = new File(getAppDownLoadFilePath(context));
		// An existing directory returns true without calling mkdirs; mkdirs returns false when it
		// cannot create the path, for example when a plain file already has that name.
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * 把数据写到 root/folder/name，目录不存在时先创建
	 * 
	 * @return 写入成功返回true
	 */
	public static boolean writeFile(byte[] data, String root, String folder, String name) {
		if (data == null || root == null || name == null) {
			return false;
		}
		// A null or empty folder writes straight into root.
		File dir = (folder == null || folder.length() == 0) ? new File(root) : new File(root, folder);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			LogUtil.e(TAG, "cannot create " + dir);
			return false;
		}
		try {
			// Opening the stream replaces any existing file; a FileNotFoundException from opening
			// is an IOException and is caught here, before writeAndClose runs.
			return writeAndClose(new FileOutputStream(new File(dir, name)), data);
		} catch (IOException e) {
			LogUtil.e(TAG, e.getMessage());
			return false;
		}
	}

	/**
	 * 删除文件或目录（连同其中所有文件）
	 * 
	 * @return 删除后该路径不存在则返回true
	 */
	public static boolean deleteDirectory(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		File file = new File(path);
		// A path that does not exist counts as already deleted.
		if (!file.exists()) {
			return true;
		}
		deleteRecursively(file);
		// Success is judged only by whether the top path is gone; individual delete failures
		// inside are not reported.
		return !file.exists();
	}

	private static void deleteRecursively(File file) {
		// listFiles returns null for a plain file, which then goes straight to delete; children go
		// first because a directory must be empty to delete.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		file.delete();
	}

	/**
	 * 把文本写入应用私有文件 name（覆盖原内容，UTF-8）
	 */
	public static void write(Context context, String name, String content) {
		if (context == null || name == null) {
			return;
		}
		try {
			// MODE_PRIVATE replaces earlier content, and null content writes an empty file; an
			// unsupported encoding would raise an IOException caught below.
			writeAndClose(context.openFileOutput(name, Context.MODE_PRIVATE), (content == null ? "" : content).getBytes("UTF-8"));
		} catch (IOException e) {
			LogUtil.e(TAG, e.getMessage());
		}
	}

	/** 写入数据并关闭流；失败返回false */
	private static boolean writeAndClose(OutputStream out, byte[] data) {
		try {
			out.write(data);
			out.flush();
			return true;
		} catch (IOException e) {
			LogUtil.e(TAG, e.getMessage());
			return false;
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}
	}
}
