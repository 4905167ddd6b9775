/*
 * Monitor data whose measured values sit in a public map keyed by field name, plus the collection
 * time and upload interval.
 */
package com.talrorix.monitor.api.entity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 以字段名为键的监控数据,由采集逻辑返回的实体转换而来
 */
public class MapMonitorEntity extends AbstractEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Created with the object, so callers can put values without a null check.
	 */
	public Map<String, Object> monitorEventMap = new HashMap<String, Object>();

	private Date collectionTime;
	private int uploadInterval;

	public Date getCollectionTime() {
		return collectionTime;
	}
	public void setCollectionTime(Date collectionTime) {
		this.collectionTime = collectionTime;
	}
	public int getUploadInterval() {
		return uploadInterval;
	}
	public void setUploadInterval(int uploadInterval) {
		this.uploadInterval = uploadInterval;
	}
}
