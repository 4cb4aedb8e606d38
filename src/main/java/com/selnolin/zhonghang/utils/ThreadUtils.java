/*
 * Runs a task on a new Thread per call, or posts it to the handler taken from BaseApplication when
 * this class loads.
 */
package com.selnolin.zhonghang.utils;

import android.os.Handler;

import com.selnolin.zhonghang.framework.BaseApplication;

/**
 * 提供线程和队列方面工具
 *
 */
public class ThreadUtils {

	private static Handler handler = BaseApplication.handler; // 打开系统时，产生一个handler

	/**
	 * 在新线程中执行
	 */
	public static void runInThread(Runnable run) {
		new Thread(run).start();
	}

	/**
	 * 强制UI线程
	 */
	public static void runUIThread(Runnable run) {
		handler.post(run);
	}

}
