package com.talrorix.monitor.api.util;

public class MonitorUtil {

	/**
	 * Seconds from now to the next instant that is a whole multiple of interval seconds since the
	 * epoch, so 1..interval. For example, interval 300 at 12:03:20 gives 100.
	 */
	public static int nextDelayTime(int interval) {
		long now = System.currentTimeMillis() / 1000;
		return (int) (interval - now % interval);
	}
}
