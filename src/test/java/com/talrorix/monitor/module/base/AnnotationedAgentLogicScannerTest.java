/*
 * Runs the scanner through a Spring context with a recording MonitorService, and runs its ReSender
 * alone on a batch put into its private queue by reflection. The service can fail a set number of
 * times so resends can be counted. The tests wait on the wall clock, so their sleeps and deadlines
 * bound how slow sending may be.
 */
package com.talrorix.monitor.module.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talrorix.monitor.agent.DelayedMonitorEntity;
import com.talrorix.monitor.api.MonitorService;
import com.talrorix.monitor.api.entity.AbstractEntity;
import com.talrorix.monitor.api.entity.MapMonitorEntity;
import com.talrorix.monitor.module.annotation.AgentLogicAnnotation;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class AnnotationedAgentLogicScannerTest {

	/** Found on the classpath by the scanner, and run every second. */
	@AgentLogicAnnotation(interval = 1, eventId = "TEST")
	public static class TestLogic implements MonitorAgentLogic {
		public AbstractEntity[] execute() {
			TestEntity own = new TestEntity();
			own.setAppId("ownApp");
			own.setMonitorEventId("OWN");
			own.setMonitorEventName("test event");
			// The entity with its own ids must come first, because the recording service filters
			// batches on the event id of slot 0.
			return new AbstractEntity[] { own, new SubEntity(), null, new TestEntity() };
		}
	}

	public static class TestEntity extends AbstractEntity {
		private static int staticField = 1;
		private transient int transientField = 2;
		private String text = "text";
		private int i = 3;
		private long l = 4L;
		private double d = 5.0;
		private Integer boxedInt = 6;
		private Long boxedLong = 7L;
		private Double boxedDouble = 8.0;
	}

	public static class SubEntity extends TestEntity {
		private int own = 9;
	}

	/** Takes the test logic's batches only; the first {@code failures} calls throw. */
	static class RecordingMonitorService implements MonitorService {
		final BlockingQueue<MapMonitorEntity[]> received = new LinkedBlockingQueue<MapMonitorEntity[]>();
		/**
		 * IdentityHashMap counts sends per array instance, so a resent batch adds to its own count
		 * while each fresh run's batch starts at 1.
		 */
		final Map<MapMonitorEntity[], Integer> calls = new IdentityHashMap<MapMonitorEntity[], Integer>();
		int failures;

		public synchronized void sendMonitorEntities(MapMonitorEntity[] entities) {
			// Batches from any other logic on the classpath are ignored.
			if (!"OWN".equals(entities[0].getMonitorEventId())) {
				return;
			}
			calls.put(entities, calls.containsKey(entities) ? calls.get(entities) + 1 : 1);
			// Post-decrement: with failures 1 only the first call throws, and with
			// Integer.MAX_VALUE every call does.
			if (failures-- > 0) {
				throw new IllegalStateException("monitor server down");
			}
			received.add(entities);
		}

		synchronized int mostCalls() {
			// Highest send count of any one batch, or 0 before any send.
			return calls.isEmpty() ? 0 : Collections.max(calls.values());
		}
	}

	private static void start(MonitorService service, boolean enabled) {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		context.registerBean(MonitorService.class, () -> service);
		// init runs after appId and enbaled are set, so the scanner starts with both.
		context.registerBean(AnnotationedAgentLogicScanner.class, bd -> {
			bd.setInitMethodName("init");
			bd.getPropertyValues().add("appId", "scannerApp").add("enbaled", enabled);
		});
		context.refresh();
	}

	@Test
	public void scannedLogicRunsAndItsEntitiesAreSentAsOneBatch() throws Exception {
		RecordingMonitorService service = new RecordingMonitorService();
		start(service, true);
		MapMonitorEntity[] batch = service.received.poll(5, TimeUnit.SECONDS);

		assertEquals(4, batch.length);
		assertNull(batch[2]);
		assertNull(batch[3]);

		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("i", 3);
		fields.put("l", 4L);
		fields.put("d", 5.0);
		fields.put("boxedInt", 6);
		fields.put("boxedLong", 7L);
		fields.put("boxedDouble", 8.0);
		// Only the numeric fields, boxed or not, are expected; the static, transient and String
		// fields are left out.
		assertEquals(fields, batch[0].monitorEventMap);
		// The subclass entity's map holds only its own field, not the inherited ones.
		assertEquals(Collections.singletonMap("own", 9), batch[1].monitorEventMap);

		assertEquals("ownApp", batch[0].getAppId());
		assertEquals("OWN", batch[0].getMonitorEventId());
		assertEquals("test event", batch[0].getMonitorEventName());
		// Without ids of its own, an entity takes the scanner's appId, the annotation's eventId
		// and its interval as upload interval.
		assertEquals("scannerApp", batch[1].getAppId());
		assertEquals("TEST", batch[1].getMonitorEventId());
		assertNotNull(batch[1].getCollectionTime());
		assertEquals(1, batch[1].getUploadInterval());
	}

	@Test
	public void failedBatchWaitsItsDelayBeforeItIsResent() throws Exception {
		RecordingMonitorService recovering = new RecordingMonitorService();
		recovering.failures = 1;
		start(recovering, true);
		Thread.sleep(2500);
		// At interval 1 the logic runs more than once in 2.5 seconds, yet each new batch counts
		// separately, so 1 shows the failed one was not resent at once.
		assertEquals(1, recovering.mostCalls());
		long deadline = System.currentTimeMillis() + 40000;
		while (recovering.mostCalls() < 2 && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
		}
		assertEquals(2, recovering.mostCalls());
	}

	@Test
	public void resenderSendsUntilDeliveredAndGivesUpAfterTenSends() throws Exception {
		RecordingMonitorService recovering = new RecordingMonitorService();
		recovering.failures = 3;
		MapMonitorEntity[] batch = resend(recovering);
		assertSame(batch, recovering.received.poll(5, TimeUnit.SECONDS));
		// Three failures then a success: four sends of the same array.
		assertEquals(Integer.valueOf(4), recovering.calls.get(batch));

		RecordingMonitorService down = new RecordingMonitorService();
		down.failures = Integer.MAX_VALUE;
		resend(down);
		Thread.sleep(1000);
		// The resender stops after ten sends, so the count stays at 10 and nothing is received.
		assertEquals(10, down.mostCalls());
		assertTrue(down.received.isEmpty());
	}

	/** Starts a resender on a queue that holds one batch with no delay. */
	@SuppressWarnings("unchecked")
	private static MapMonitorEntity[] resend(MonitorService service) throws Exception {
		// Built without Spring, so init never runs and only the ReSender sends.
		AnnotationedAgentLogicScanner scanner = new AnnotationedAgentLogicScanner();
		scanner.setMonitorService(service);
		MapMonitorEntity entity = new MapMonitorEntity();
		entity.setMonitorEventId("OWN");
		MapMonitorEntity[] batch = { entity };
		Field queue = AnnotationedAgentLogicScanner.class.getDeclaredField("queue");
		queue.setAccessible(true);
		((BlockingQueue<DelayedMonitorEntity>) queue.get(scanner)).offer(new DelayedMonitorEntity(0, batch));
		// ReSender is an inner class, so it is created on this scanner and reads its queue.
		scanner.new ReSender().start();
		return batch;
	}

	@Test
	public void disabledScannerSchedulesAndSendsNothing() throws Exception {
		RecordingMonitorService service = new RecordingMonitorService();
		start(service, false);
		Thread.sleep(2500);
		// With enbaled false, no batch arrives even after 2.5 seconds at interval 1.
		assertEquals(0, service.mostCalls());
	}
}
