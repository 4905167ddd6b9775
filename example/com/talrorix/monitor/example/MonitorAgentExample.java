package com.talrorix.monitor.example;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Opens the Spring context of monitor-agent.xml, whose scanner then runs every agent logic on the
 * classpath.
 */
public class MonitorAgentExample {

	public static void main(String[] args) {
		new ClassPathXmlApplicationContext("monitor-agent.xml");
	}
}
