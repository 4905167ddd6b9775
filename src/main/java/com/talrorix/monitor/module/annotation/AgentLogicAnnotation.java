package com.talrorix.monitor.module.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 本地监控采集逻辑注解
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface AgentLogicAnnotation {
	
	/** 发送数据时间间隔,默认60秒,必须大于0 */ 
	int interval() default 60 ; 
	
	/** 事件ID, 采集逻辑返回MonitorEntity中已包含eventId，不会使用本参数；若MonitorEntity中未传递eventId，会使用本参数 */
	String eventId() default "" ;
}
