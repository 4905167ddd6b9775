/*
 * Holds one JVM sample filled by JVMAgentLogic. The scanner copies its non-static numeric fields
 * into a map keyed by field name, so each field's name is the key that gets sent, and renaming one
 * changes the reported data.
 */
package com.talrorix.monitor.module.jvm.entity;

import com.talrorix.monitor.api.entity.AbstractEntity;

/**
 * JVM监控Model
 */
public class JVMMonitorEntity extends AbstractEntity{

	private static final long serialVersionUID = 1L;
	/**
	 * Percent of the old-generation pool in use, 0 when no pool matched; setOldGen and
	 * setOldGenUsage both write it.
	 */
	private double oldGenUsage;
	/**
	 * Same for the permanent-generation pool, written by setPermGen and setPermGenUsage.
	 */
	private double permGenUsage;
	private int threadSize;
	/**
	 * Maximum heap and non-heap sizes in KiB.
	 */
	private long maxHeap;
	private long maxNoHeap;
	private long yongGcTimes;
	/**
	 * Milliseconds per collection since the previous sample, or -1 when none happened in between.
	 */
	private long averageYongGcTime;
	private long fullGcTimes;
	private long averageFullGcTime;
	/**
	 * System CPU load, or the system load average as a fallback, or -1 when neither is readable.
	 */
	private double systemCpuLoad;
	private double processCpuLoad;
	
	public double getOldGenUsage() {
		return oldGenUsage;
	}
	public void setOldGen(double oldGen) {
		this.oldGenUsage = oldGen;
	}
	public double getPermGenUsage() {
		return permGenUsage;
	}
	public void setPermGen(double permGen) {
		this.permGenUsage = permGen;
	}
	public int getThreadSize() {
		return threadSize;
	}
	public void setThreadSize(int threadSize) {
		this.threadSize = threadSize;
	}
	public long getYongGcTimes() {
		return yongGcTimes;
	}
	public void setYongGcTimes(long yongGcTimes) {
		this.yongGcTimes = yongGcTimes;
	}
	public long getFullGcTimes() {
		return fullGcTimes;
	}
	public void setFullGcTimes(long fullGcTimes) {
		this.fullGcTimes = fullGcTimes;
	}
	public long getMaxHeap() {
		return maxHeap;
	}
	public void setMaxHeap(long maxHeap) {
		this.maxHeap = maxHeap;
	}
	public long getMaxNoHeap() {
		return maxNoHeap;
	}
	public void setMaxNoHeap(long maxNoHeap) {
		this.maxNoHeap = maxNoHeap;
	}
	public double getSystemCpuLoad() {
		return systemCpuLoad;
	}
	public void setSystemCpuLoad(double systemCpuLoad) {
		this.systemCpuLoad = systemCpuLoad;
	}
	public double getProcessCpuLoad() {
		return processCpuLoad;
	}
	public void setProcessCpuLoad(double processCpuLoad) {
		this.processCpuLoad = processCpuLoad;
	}
	public void setOldGenUsage(double oldGenUsage) {
		this.oldGenUsage = oldGenUsage;
	}
	public void setPermGenUsage(double permGenUsage) {
		this.permGenUsage = permGenUsage;
	}
	public long getAverageYongGcTime() {
		return averageYongGcTime;
	}
	public void setAverageYongGcTime(long averageYongGcTime) {
		this.averageYongGcTime = averageYongGcTime;
	}
	public long getAverageFullGcTime() {
		return averageFullGcTime;
	}
	public void setAverageFullGcTime(long averageFullGcTime) {
		this.averageFullGcTime = averageFullGcTime;
	}

}
