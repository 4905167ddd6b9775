/*
 * Base for collection logics that need an application id: an appId set through setAppId wins.
 * Otherwise each getAppId call re-reads the gagu.ucm.projectCode config property and then the
 * application.name system property.
 */
package com.talrorix.monitor.module.base;

import com.meidusa.toolkit.common.bean.config.ConfigUtil;
import com.meidusa.toolkit.common.util.StringUtil;

import java.util.Properties;

public abstract class AbstractMonitorAgentLogic implements MonitorAgentLogic {

	private String appId;
	
	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	/**
	 * appId的获取优先级，
	 * 1.配置参数
	 * 2.配置中的gagu.ucm.projectCode参数
	 * 3.JVM参数application.name
	 */
	protected String getAppId(){
		if(appId==null){
			Properties properties = ConfigUtil.getProperties();
			String ucmProjectCodeName = properties.getProperty("gagu.ucm.projectCode");
			// A null or empty project code falls through to the system property, which may itself
			// be null.
			if(StringUtil.isEmpty(ucmProjectCodeName)){
				return System.getProperty("application.name");
			}
			return ucmProjectCodeName;
		}else{
			return appId;
		}
	}

}
