/*
 * Stand-in for the toolkit library's ConfigUtil, which no registry serves: only the member this
 * module calls. The application's configuration is the JVM's system properties here.
 */
package com.meidusa.toolkit.common.bean.config;

import java.util.Properties;

public class ConfigUtil {

	public static Properties getProperties() {
		return System.getProperties();
	}
}
