package com.talrorix.monitor.agent;

import com.talrorix.monitor.api.entity.MapMonitorEntity;

/**
 * 发送失败、等待重发的一批监控数据
 */
public class DelayedMonitorEntity {

	private final int delaySeconds;
	private final MapMonitorEntity[] entities;
	private int times;

	public DelayedMonitorEntity(int delaySeconds, MapMonitorEntity[] entities) {
		this.delaySeconds = delaySeconds;
		this.entities = entities;
	}

	public MapMonitorEntity[] getEntities() {
		return entities;
	}

	public void increaseSentTimes() {
		times++;
	}

	public int getTimes() {
		return times;
	}
}
