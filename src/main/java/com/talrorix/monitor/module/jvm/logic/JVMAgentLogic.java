/*
 * Takes one JVM sample per call, scheduled every 300 seconds: old and permanent pool usage in
 * percent, thread count, collector counts, heap limits and CPU load. Collection averages are
 * deltas against counts kept from the previous call, so the same instance must be reused between
 * runs for them to cover the last interval. Returns a one-element array with event id JVM and the
 * appId from getAppId.
 */
package com.talrorix.monitor.module.jvm.logic;

import com.talrorix.monitor.module.annotation.AgentLogicAnnotation;
import com.talrorix.monitor.module.base.AbstractMonitorAgentLogic;
import com.talrorix.monitor.module.jvm.entity.JVMMonitorEntity;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * JVM监控采集类
 */
@AgentLogicAnnotation(
	interval=300
)
public class JVMAgentLogic extends AbstractMonitorAgentLogic{
	
	/**
	 * Pool names are compared ignoring case; when no pool carries these names, both usages stay 0.
	 */
	private static final String PS_OLD_GEN = "PS Old Gen";
	private static final String PS_PERM_GEN = "PS Perm Gen";
	
	/**
	 * Collector names are matched exactly: young collectors feed the young counters, old ones the
	 * full counters, and a collector in neither set is not reported.
	 */
	private static Set<String> youngGCNames =  new HashSet<String>();
	private static Set<String> oldGCNames = new HashSet<String>();
	
	static {
		//YoungGC的GC名称
		youngGCNames.add("Copy");
		youngGCNames.add("ParNew");
		youngGCNames.add("PS Scavenge");
		
		//FullGC的GC名称
		oldGCNames.add("MarkSweepCompact");
		oldGCNames.add("PS MarkSweep");
		oldGCNames.add("ConcurrentMarkSweep");
	}
	
	/**
	 * Cumulative count and time from the previous call; since they start at 0, the first call
	 * averages over the whole JVM lifetime.
	 */
	private long yongGcTimes,yongGcTotalTime,fullGcTimes,fullGcTotalTime;

	@Override
	public JVMMonitorEntity[] execute() {
		double oldGen = 0.0d;
		double permGen = 0.0d;
		List<MemoryPoolMXBean> list =  ManagementFactory.getMemoryPoolMXBeans();
		for(MemoryPoolMXBean bean :list ){
			if ( StringUtils.equalsIgnoreCase(bean.getName(),PS_OLD_GEN) ) {
				MemoryUsage usage =bean.getUsage();
				// Example: 512 MB used of a 1024 MB max gives 50.0.
				oldGen = (double)usage.getUsed() / usage.getMax() * 100;
			}
			if( StringUtils.equalsIgnoreCase(bean.getName(),PS_PERM_GEN) ){
				MemoryUsage usage =bean.getUsage();
				permGen = (double)usage.getUsed() / usage.getMax() * 100;
			}
		}
		
		ThreadMXBean threadMXBean  = ManagementFactory.getThreadMXBean();
		JVMMonitorEntity monitor = new JVMMonitorEntity();
		monitor.setMonitorEventId("JVM");
		monitor.setAppId(getAppId());
		monitor.setOldGen(oldGen);
		monitor.setPermGen(permGen);
		monitor.setThreadSize(threadMXBean.getThreadCount());
		
		List<GarbageCollectorMXBean>  gcList = ManagementFactory.getGarbageCollectorMXBeans();
		for(GarbageCollectorMXBean mxBean :gcList){
			if(youngGCNames.contains(mxBean.getName())){
				long times = mxBean.getCollectionCount();
				long time = mxBean.getCollectionTime();
				monitor.setYongGcTimes(times);
				// Example: the last call saw 100 collections in 2000 ms and this one sees 110 in
				// 2300 ms, giving (2300-2000)/(110-100) = 30 ms; integer division drops fractions.
				// An unchanged count gives -1 and avoids dividing by zero.
				if(yongGcTimes < times){
					monitor.setAverageYongGcTime((time-yongGcTotalTime)/(times-yongGcTimes));
				} else {
					//-1说明回收没有进行
					monitor.setAverageYongGcTime(-1);
				}
				
				yongGcTimes = times;
				yongGcTotalTime = time;
			}
			
			if(oldGCNames.contains(mxBean.getName())){
				long times = mxBean.getCollectionCount();
				long time = mxBean.getCollectionTime();
				monitor.setFullGcTimes(times);
				if(fullGcTimes < times){
					monitor.setAverageFullGcTime((time-fullGcTotalTime)/(times-fullGcTimes));
				} else {
					monitor.setAverageFullGcTime(-1);
				}
				fullGcTimes = times;
				fullGcTotalTime = time;
			}
		}
		
		MemoryMXBean mbean = ManagementFactory.getMemoryMXBean();
		// Shifting by 10 turns bytes into KiB; an undefined max of -1 stays -1.
		monitor.setMaxHeap(mbean.getHeapMemoryUsage().getMax() >> 10);
		monitor.setMaxNoHeap(mbean.getNonHeapMemoryUsage().getMax() >> 10);
		
		OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();

        // With any other platform bean, both CPU loads stay 0.0.
        if (osBean instanceof com.sun.management.OperatingSystemMXBean) {
	        try {
	        	// A missing method throws NoSuchMethodException, which the fallback below catches.
	        	Method m = com.sun.management.OperatingSystemMXBean.class.getMethod("getProcessCpuLoad");
	        	monitor.setProcessCpuLoad((Double)m.invoke(osBean));
	        	
	        	m = com.sun.management.OperatingSystemMXBean.class.getMethod("getSystemCpuLoad");
				monitor.setSystemCpuLoad((Double)m.invoke(osBean));
	        	
	        } catch(Exception e){
	        	try{
	            	// Fallback: getSystemLoadAverage from the standard interface goes into
	            	// systemCpuLoad and process load becomes -1. This also overwrites a process
	            	// load already set when only the second lookup failed.
	            	Method m = com.sun.management.OperatingSystemMXBean.class.getMethod("getSystemLoadAverage");
	            	monitor.setSystemCpuLoad((Double)m.invoke(osBean));
	            	monitor.setProcessCpuLoad(-1d);
	        	}catch(Exception e1){
	        		// If the fallback fails too, both loads are -1.
	        		monitor.setProcessCpuLoad(-1d);
	        		monitor.setSystemCpuLoad(-1d);
	        	}
	        }
        }
		return new JVMMonitorEntity[]{monitor};
	}
	
	/**
	 * Takes a single sample outside the scheduler and prints the first entity; no appId is set, so
	 * getAppId uses its fallbacks.
	 */
	public static void main(String[] args) {
		JVMAgentLogic logic = new JVMAgentLogic();
		JVMMonitorEntity[] list = logic.execute();
		System.out.println(list[0]);
	}
}
