/*
 * Checks nextDelayTime against the clock for a small and a large interval.
 */
package com.talrorix.monitor.api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MonitorUtilTest {

	@Test
	public void nextDelayTimeReachesTheNextMultipleOfTheInterval() {
		for (int interval : new int[] { 7, 300 }) {
			long before, after;
			int delay;
			// Repeats until the second does not change around the call, so before is the second
			// the method saw.
			do {
				before = System.currentTimeMillis() / 1000;
				delay = MonitorUtil.nextDelayTime(interval);
				after = System.currentTimeMillis() / 1000;
			} while (before != after);

			assertTrue(delay >= 1 && delay <= interval);
			assertEquals(0, (before + delay) % interval);
		}
	}
}
