/*
 * Holds one batch of monitor data that failed to send, with the time it is next due and its send
 * count; increaseSentTimes moves that due time a further delaySeconds out.
 */
package com.talrorix.monitor.agent;

import com.talrorix.monitor.api.entity.MapMonitorEntity;

/**
 * 发送失败、等待重发的一批监控数据
 */
public class DelayedMonitorEntity {

	private final int delaySeconds;
	private final MapMonitorEntity[] entities;
	private int times;
	private long sendTime;

	public DelayedMonitorEntity(int delaySeconds, MapMonitorEntity[] entities) {
		this.delaySeconds = delaySeconds;
		this.entities = entities;
		// The 1000L factor keeps the product in long, so large delays do not overflow int.
		this.sendTime = System.currentTimeMillis() + delaySeconds * 1000L;
	}

	/** Milliseconds left before the batch is due to be sent again. */
	public long getDelayMillis() {
		return sendTime - System.currentTimeMillis();
	}

	public MapMonitorEntity[] getEntities() {
		return entities;
	}

	public void increaseSentTimes() {
		times++;
		sendTime = System.currentTimeMillis() + delaySeconds * 1000L;
	}

	public int getTimes() {
		return times;
	}
}
