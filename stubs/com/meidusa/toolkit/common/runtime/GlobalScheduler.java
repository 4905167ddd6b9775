/*
 * Stand-in for the toolkit library's GlobalScheduler, which no registry serves: one shared
 * scheduler, a JDK ScheduledThreadPoolExecutor.
 */
package com.meidusa.toolkit.common.runtime;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public class GlobalScheduler extends ScheduledThreadPoolExecutor {

	private static final GlobalScheduler INSTANCE = new GlobalScheduler();

	private GlobalScheduler() {
		super(Runtime.getRuntime().availableProcessors());
	}

	public static GlobalScheduler getInstance() {
		return INSTANCE;
	}
}
