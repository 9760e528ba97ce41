/*
 * Tests whether the app's output directory is writable by creating and deleting a probe file named
 * after the current time, and adds any exception message to the caller's list when one is given.
 */
package com.jalvomex.editor.slideshow.util;

import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.tool.Logger;

import java.io.File;
import java.util.ArrayList;

/***
 * SD卡相关处理类
 * 
 */

public class SdCardUtil {
	private static String cachedPath = "";
	private static String cachedName = "";

	/**
	 * Check whether the SDCard can be written
	 *
	 * @return true the SD card is writeable, otherwise false
	 */
	public synchronized static boolean isSdCardAvailable(ArrayList<String> error) {
		// Stays false when no output directory is returned, when the probe file already exists, or
		// on any exception.
		boolean isSdCardAvailable = false;
		// 在输出目录中创建并删除一个测试文件
		try {
			String dirPath = FileManager.getOutputDir(3);
			Logger.logInfo("SdCardUtil", "detectSDCardAvailability outPutPath:" + dirPath);
			if (dirPath != null) {
				FileUtil.makeDirs(dirPath);
				String fileName = TimeUtil.currentTime() + ".test";
				// The directory and the name are joined directly, so the directory path must
				// already end with a separator.
				String filePath = dirPath + fileName;
				File file = new File(filePath);
				isSdCardAvailable = file.createNewFile();
				file.delete();
			}
		} catch (Exception e) {
			if (error != null) {
				error.add(e.getMessage());
			}
			e.printStackTrace();
			Logger.logInfoWithException("SdCardUtil", "detectSDCardAvailability", e);
		}
		return isSdCardAvailable;
	}

}
