/*
 * Receives collected monitor data, one array of entities per call.
 */
package com.talrorix.monitor.api;

import com.talrorix.monitor.api.entity.MapMonitorEntity;

/**
 * 监控服务端接口,由监控服务端实现
 */
public interface MonitorService {

	void sendMonitorEntities(MapMonitorEntity[] entities);
}
