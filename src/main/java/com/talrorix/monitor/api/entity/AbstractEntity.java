/*
 * Base for monitor data: it carries the app id and the event id and name, is serializable, and
 * prints its fields through reflection.
 */
package com.talrorix.monitor.api.entity;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 监控数据基类
 */
public abstract class AbstractEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appId;
	private String monitorEventId;
	private String monitorEventName;

	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getMonitorEventId() {
		return monitorEventId;
	}
	public void setMonitorEventId(String monitorEventId) {
		this.monitorEventId = monitorEventId;
	}
	public String getMonitorEventName() {
		return monitorEventName;
	}
	public void setMonitorEventName(String monitorEventName) {
		this.monitorEventName = monitorEventName;
	}

	@Override
	public String toString() {
		// reflectionToString walks the runtime class, so subclass fields are printed too.
		return ToStringBuilder.reflectionToString(this);
	}
}
