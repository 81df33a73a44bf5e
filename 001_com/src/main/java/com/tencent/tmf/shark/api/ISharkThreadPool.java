package com.tencent.tmf.shark.api;

import android.os.HandlerThread;

/**
 *
 *  提供给外部实现使用
 */
public interface ISharkThreadPool {

	/**
	 * 添加进Pool的任务
	 * @param task 任务
	 * @param threadName 线程名
	 */
	public void addTask(Runnable task, String threadName);

	/**
	 * 紧急任务添加方法
	 * @param task 任务
	 * @param threadName 线程名
	 */
	public void addUrgentTask(Runnable task, String threadName);
	
	/**
	 * 创建一个新的HandlerThread
	 * @param ID 线程名
	 * @param priority 优先级
	 * @return HandlerThread
	 */
	public HandlerThread newFreeHandlerThread(String ID, int priority);

}
