/*
 * Builds an ExecutorService from an int code: 1 cached, 2 fixed, 3 scheduled, 4 single-thread, 5
 * single-thread scheduled; any other code falls through the switch and returns null.
 */
package com.jalvomex.editor.slideshow.tool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorFactory {

	/**
	 * 创建线程池
	 */
	public static ExecutorService createExecutor(int executorType) {
		ExecutorService executor = null;

		switch (executorType) {
		case 1:
			executor = Executors.newCachedThreadPool();
			break;
		case 2:
			// The fixed pool gets three threads per available processor, e.g. 8 processors give 24
			// threads; the scheduled pool below uses the same count as its core size.
			executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 3);
			break;
		case 3:
			executor = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() * 3);
			break;
		case 4:
			executor = Executors.newSingleThreadExecutor();
			break;
		case 5:
			executor = Executors.newSingleThreadScheduledExecutor();
			break;
		}

		return executor;
	}

}
