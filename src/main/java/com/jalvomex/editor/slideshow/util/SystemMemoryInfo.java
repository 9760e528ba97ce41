/*
 * Formats the JVM heap limits from Runtime as megabyte strings for logging, and logs them only
 * when debug logging is enabled.
 */
package com.jalvomex.editor.slideshow.util;

import com.jalvomex.editor.slideshow.tool.Logger;

/***
 * 获取系统运行内存信息的简单工具类
 * 
 */
public class SystemMemoryInfo {

	/***
	 * 返回当前内存信息
	 */
	public static String getMemoryInfo() {

		// Bytes are divided by 1024 twice to get MB and then passed to MathUtil.roundDouble with 4
		// and 4. A max of 268435456 bytes gives 256.0 before rounding.
		String maxMemory = (String) (MathUtil.roundDouble(
				(double) Runtime.getRuntime().maxMemory() / 1024 / 1024, 4, 4)
				+ "MB");
		String totalMemory = (String) (MathUtil.roundDouble(
				(double) Runtime.getRuntime().totalMemory() / 1024 / 1024, 4, 4)
				+ "MB");
		String freeMemory = (String) (MathUtil.roundDouble(
				(double) (Runtime.getRuntime().freeMemory()) / 1024 / 1024, 4,
				4) + "MB");
		StringBuilder sb = new StringBuilder();
		sb.append("HeapMemory");
		sb.append(" max:");
		sb.append(maxMemory);
		sb.append(" total:");
		sb.append(totalMemory);
		sb.append(" free:");
		sb.append(freeMemory);
		return sb.toString();
	}

	/**
	 * 获得当前最大可用的堆空间，返回MB为单位
	 */
	public static double getMaxHeapMb() {
		return MathUtil.roundDouble(Runtime.getRuntime().maxMemory()
				/ 1024d / 1024d, 4, 4);
	}

	/**
	 * Adds desc in front of the memory line when desc is not null.
	 */
	public static void logMemory(String desc) {
		if (Logger.debugEnabled) {
			String tag = "SystemRuntimeInfo";
			if (desc != null) {
				Logger.logInfo(tag, desc + " " + getMemoryInfo());
			} else {
				Logger.logInfo(tag, getMemoryInfo());
			}
		}
	}
}
