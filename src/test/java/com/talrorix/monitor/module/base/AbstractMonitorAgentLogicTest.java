/*
 * Checks the order in which a logic resolves its app id from system properties.
 */
package com.talrorix.monitor.module.base;

import static org.junit.Assert.assertEquals;

import com.talrorix.monitor.module.jvm.logic.JVMAgentLogic;

import org.junit.After;
import org.junit.Test;

public class AbstractMonitorAgentLogicTest {

	/**
	 * Clears both properties so they do not leak into other tests in the same JVM.
	 */
	@After
	public void clearProperties() {
		System.clearProperty("application.name");
		System.clearProperty("gagu.ucm.projectCode");
	}

	@Test
	public void appIdComesFromTheLogicThenProjectCodeThenApplicationName() {
		JVMAgentLogic logic = new JVMAgentLogic();
		System.setProperty("application.name", "app");
		// An empty project code is passed over, so the application name is used.
		System.setProperty("gagu.ucm.projectCode", "");
		assertEquals("app", logic.getAppId());

		System.setProperty("gagu.ucm.projectCode", "project");
		assertEquals("project", logic.getAppId());

		logic.setAppId("own");
		assertEquals("own", logic.getAppId());
	}
}
