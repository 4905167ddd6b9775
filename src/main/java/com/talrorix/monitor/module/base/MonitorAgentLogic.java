/*
 * Collection contract: each scheduled run, the scanner sends whatever execute returns.
 */
package com.talrorix.monitor.module.base;

import com.talrorix.monitor.api.entity.AbstractEntity;

/**
 * 监控采集逻辑定义
 */
public interface MonitorAgentLogic {
	AbstractEntity[] execute();
}
