/*
 * Stand-in for the monitor server, whose MonitorService implementation is not part of this module:
 * it prints every entity of each batch that it receives.
 */
package com.talrorix.monitor.api;

import com.talrorix.monitor.api.entity.MapMonitorEntity;

public class PrintingMonitorService implements MonitorService {

	public void sendMonitorEntities(MapMonitorEntity[] entities) {
		for (MapMonitorEntity entity : entities) {
			System.out.println(entity);
		}
	}
}
