/*
 * Runs the JVM logic once and checks its single sample against the running JVM and the app name
 * property.
 */
package com.talrorix.monitor.module.jvm.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrorix.monitor.module.jvm.entity.JVMMonitorEntity;

import java.lang.management.ManagementFactory;

import org.junit.After;
import org.junit.Test;

public class JVMAgentLogicTest {

	@After
	public void clearAppName() {
		System.clearProperty("application.name");
	}

	@Test
	public void executeGivesOneJvmSampleWithTheResolvedAppId() {
		System.setProperty("application.name", "sampleApp");
		JVMMonitorEntity[] sample = new JVMAgentLogic().execute();

		assertEquals(1, sample.length);
		assertEquals("JVM", sample[0].getMonitorEventId());
		// The app id comes from application.name because no project code is set.
		assertEquals("sampleApp", sample[0].getAppId());
		assertTrue(sample[0].getThreadSize() > 0);
		// The max heap is expected in KiB, the byte count shifted right by 10: for example
		// 1073741824 bytes gives 1048576.
		assertEquals(ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getMax() >> 10, sample[0].getMaxHeap());
	}
}
