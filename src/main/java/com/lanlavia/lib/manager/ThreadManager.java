/*
 * Hands out one shared pool, built on first request, of five threads with an unbounded queue, so a
 * sixth task waits for a free thread.
 */
package com.lanlavia.lib.manager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理：耗时任务（如网络）使用长任务线程池
 */
public class ThreadManager {

	private static ThreadPoolExecutor mLongPool;

	public static synchronized ThreadPoolExecutor getLongPool() {
		if (mLongPool == null) {
			mLongPool = new ThreadPoolExecutor(5, 5, 0L, TimeUnit.MILLISECONDS,
					new LinkedBlockingQueue<Runnable>());
		}
		return mLongPool;
	}
}
