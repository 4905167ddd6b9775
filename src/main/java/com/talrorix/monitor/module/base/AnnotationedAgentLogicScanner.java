/*
 * Finds every classpath class annotated with AgentLogicAnnotation, has the bean factory create and
 * autowire one instance of each, and schedules it to run every interval seconds. Each run flattens
 * the returned entities into MapMonitorEntity maps and sends the batch through monitorService. A
 * failed batch goes into the bounded queue, which the ReSender thread drains and retries. The
 * scheduled runs and ReSender share the queue and monitorService, and setBeanFactory must have run
 * before init, or no logic gets scheduled.
 */
package com.talrorix.monitor.module.base;

import com.talrorix.monitor.agent.DelayedMonitorEntity;
import com.talrorix.monitor.api.MonitorService;
import com.talrorix.monitor.api.entity.AbstractEntity;
import com.talrorix.monitor.api.entity.MapMonitorEntity;
import com.talrorix.monitor.api.util.MonitorUtil;
import com.talrorix.monitor.module.annotation.AgentLogicAnnotation;
import com.meidusa.toolkit.common.runtime.GlobalScheduler;
import com.meidusa.venus.util.ClasspathAnnotationScanner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

/**
 * 注解监控采集逻辑扫描器
 */
public class AnnotationedAgentLogicScanner implements BeanFactoryAware{

	private static Logger logger = LoggerFactory.getLogger(AnnotationedAgentLogicScanner.class);
	
    /**
     * Retry buffer shared by every scheduled run and the ReSender thread; it holds at most 100000
     * batches, each the whole array from a single run.
     */
    private LinkedBlockingDeque<DelayedMonitorEntity>  queue = new LinkedBlockingDeque<DelayedMonitorEntity>(100000) ;
	
	@Autowired(required = true)
	private MonitorService monitorService ;
	
    private BeanFactory  beanFactory ;
    
    /**
     * Given to each AbstractMonitorAgentLogic at init and used as the appId of entities that carry
     * none; null leaves each logic to its own lookup.
     */
    private String appId;
    
    /**
     * When false, init neither scans, schedules nor starts the ReSender.
     */
    private boolean enbaled=true;
    
    public boolean isEnbaled() {
		return enbaled;
	}
    
    public void setEnbaled(boolean enbaled) {
		this.enbaled = enbaled;
	}
    
    public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public MonitorService getMonitorService() {
		return monitorService;
	}
	
	public void setMonitorService(MonitorService monitorService) {
		this.monitorService = monitorService;
	}
    
    public void init(){
    	if(enbaled){
	    	// Each key is an annotated class and each value its annotation, which supplies the
	    	// interval and the fallback eventId.
	    	Map<Class<?>,AgentLogicAnnotation> logicClasses = ClasspathAnnotationScanner.find(Object.class, AgentLogicAnnotation.class);
	    	
	    	for(Map.Entry<Class<?>, AgentLogicAnnotation> entry : logicClasses.entrySet()){
	    		// Checked per class: with a null or non-autowiring factory every class is skipped
	    		// without a log line, yet the ReSender still starts.
	    		if(beanFactory instanceof AutowireCapableBeanFactory){
					AutowireCapableBeanFactory beanFactory = (AutowireCapableBeanFactory) this.beanFactory;
					// autowire creates a new instance and injects its dependencies by type with
					// dependency checking; a class that does not implement MonitorAgentLogic fails
					// this cast and init throws.
					MonitorAgentLogic logic = (MonitorAgentLogic) beanFactory.autowire(entry.getKey(), AutowireCapableBeanFactory.AUTOWIRE_BY_TYPE, true);
					
					logger.info("Monitor Logic inited,class="+entry.getKey().getName());
					
					// The scanner's appId is pushed even when null, which leaves getAppId on its
					// fallback lookup.
					if(logic instanceof AbstractMonitorAgentLogic){
						((AbstractMonitorAgentLogic)logic).setAppId(appId);
					}
					
					int interval = entry.getValue().interval();
					
					// The first run waits whatever MonitorUtil.nextDelayTime gives for the
					// interval, then repeats every interval seconds; the same logic instance is
					// reused, so state it keeps between runs carries over.
					GlobalScheduler.getInstance().scheduleAtFixedRate(new ScheduleLogicRunnable(entry.getValue(), logic), MonitorUtil.nextDelayTime(interval),interval, TimeUnit.SECONDS);
				}
	    	}
	    	
	    	// Started once per init, after all scheduling.
	    	new ReSender().start();
    	}
    	
    }
    
    /**
     * Runs one logic per tick: converts its entities, stamps ids and time, and sends them as one
     * batch.
     */
    private class ScheduleLogicRunnable implements Runnable{
		private AgentLogicAnnotation annotation;
		private MonitorAgentLogic logic;
		
		private ScheduleLogicRunnable(AgentLogicAnnotation annotation,MonitorAgentLogic logic){
			this.annotation = annotation;
			this.logic = logic;
		}
		
		@Override
		public void run() {
			int uploadInterval = annotation.interval();

			// execute must return a non-null array; its length fixes the batch size.
			AbstractEntity[] entities= logic.execute();
			int cnt = entities.length;
			MapMonitorEntity[] mapMonitorEntitys = new MapMonitorEntity[cnt];
			MapMonitorEntity mapMonitorEntity ;
			AbstractEntity  entity ;
			for(int i = 0 ; i < cnt ; i ++){
				entity = entities[i] ;
				
				// Conversion stops at the first null entry, so it and every later slot stay null
				// in the array that is sent.
				if(entity == null){
					break ;
				}
				
				mapMonitorEntity = new MapMonitorEntity();
				// Only fields declared on the entity's own class are read; inherited fields are
				// not, and the ids below come from getters instead.
				Field[] fields = entity.getClass().getDeclaredFields();
				for (int j=0 ; j<fields.length ; j++){  
					// Needed because entity fields are private; without it get throws
					// IllegalAccessException.
					fields[j].setAccessible(true);
					
					// Skips static and transient fields, such as JVMMonitorEntity's
					// serialVersionUID.
					if ((fields[j].getModifiers() & Modifier.STATIC) > 0 || (fields[j].getModifiers() & Modifier.TRANSIENT) > 0 )    
						continue;
					
					try{
						// Only int, long and double fields, boxed or primitive, are copied, keyed
						// by field name; any other type is dropped. All eleven instance fields of
						// JVMMonitorEntity qualify.
						if(fields[j].getType().getName().equals(Double.class.getName()) || fields[j].getType().getName().equals("double")) {
							mapMonitorEntity.monitorEventMap.put(fields[j].getName(), fields[j].get(entity));
						} else if(fields[j].getType().getName().equals(Long.class.getName()) ||  fields[j].getType().getName().equals("long") ) {
							mapMonitorEntity.monitorEventMap.put(fields[j].getName(), fields[j].get(entity));
						} else if(fields[j].getType().getName().equals(Integer.class.getName()) ||  fields[j].getType().getName().equals("int")) {
							mapMonitorEntity.monitorEventMap.put(fields[j].getName(), fields[j].get(entity));
						}
					}catch(IllegalArgumentException e){
						// A field that cannot be read is printed to stderr and skipped; the rest
						// of the entity still converts.
						e.printStackTrace();
					}catch(IllegalAccessException e){
						e.printStackTrace();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				// The entity's own appId wins; otherwise the scanner's, which may be null.
				if ( entity.getAppId() != null ) {
					mapMonitorEntity.setAppId(entity.getAppId());
				} else {
					mapMonitorEntity.setAppId(appId);
				}
				
				String monitorEventId = entity.getMonitorEventId();
				// Same precedence for the event id: the entity's, else the annotation's.
				if (monitorEventId!=null){
					mapMonitorEntity.setMonitorEventId(monitorEventId);
				} else {
					mapMonitorEntity.setMonitorEventId(annotation.eventId());
				}
				
				mapMonitorEntity.setMonitorEventName(entity.getMonitorEventName());
				// Time of conversion, not of sampling inside execute.
				mapMonitorEntity.setCollectionTime(new Date());
				// Records the schedule period in seconds, taken from the annotation.
				mapMonitorEntity.setUploadInterval(uploadInterval);

				mapMonitorEntitys[i] = mapMonitorEntity;
			}
			
			try{
				// The whole array goes in one call; any exception sends that same array to the
				// retry queue.
				monitorService.sendMonitorEntities(mapMonitorEntitys);
			}catch(Exception e){
				logger.warn("cannot send monitor event",e);
				// offer does not block: when 100000 batches are already waiting, this batch is
				// dropped with an error log. The 30 is the delay handed to DelayedMonitorEntity.
				boolean offered = queue.offer(new DelayedMonitorEntity(30, mapMonitorEntitys));
				if(!offered){
					logger.error("queue is full !");
				}
			}
		}
    }
    
    /**
     * A daemon thread, so it never keeps the JVM alive. Each batch waits its delay after the last
     * failed send. It re-queues a failed batch at the tail while its send count stays below 10,
     * and drops it after that.
     */
    class ReSender extends Thread{
		
		ReSender(){
			setName("Monitor-ReSender-Thread");
			setDaemon(true);
		}
		
		@Override
		public void run() {
			DelayedMonitorEntity entity = null;
			for(;;){
				try {
					// Blocks until a batch is queued.
					entity = queue.take();
					// Retries run one at a time: the next batch is not taken until this sleep and
					// send finish.
					TimeUnit.MILLISECONDS.sleep(entity.getDelayMillis());
					try{
						monitorService.sendMonitorEntities(entity.getEntities());
					}catch(Exception e){
						entity.increaseSentTimes();
						if(entity.getTimes()<10){
							boolean offered = queue.offer(entity);
							if(!offered){
								logger.error("queue is full ! MonitorAgent-retry-report-thread",e);
							}
						}
					}
				} catch (InterruptedException e) {
					// Interruption is logged and the loop goes on, so interrupting does not end
					// the thread.
					logger.error("queue.take() exception ! MonitorAgent-retry-report-thread",e);
				}
			}
		}
	}
    
	/**
	 * Stored for init, which needs it to create and autowire the logics.
	 */
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		this.beanFactory = beanFactory;
	}

}
