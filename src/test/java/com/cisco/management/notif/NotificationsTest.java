package com.cisco.management.notif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.framework.FrameworkServiceLocator;
import com.cisco.framework.FrameworkUtils;
import com.cisco.framework.registry.metadata.Parameter;
import com.cisco.framework.registry.metadata.SLAConfig;
import com.cisco.framework.testsvc.EchoService;
import com.cisco.framework.testsvc.StandIns;
import com.cisco.management.usage.UsageTrackingHelper;
import com.cisco.management.util.DBDocument;
import com.cisco.management.util.DatabaseContext;
import com.cisco.management.util.NotificationContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.naming.InitialContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.EjbContainer;

/**
 * Jobs 11 and 12: SLA notifications and usage tracking on the H2 database of the test
 * registry, directly and over the stand-in broker through the message-driven beans.
 */
public class NotificationsTest {

	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
		InitialContext jndi = new InitialContext();
		ConnectionFactory factory = (ConnectionFactory) jndi.lookup("cn=QueueConnectionFactory");
		Destination queue = (Destination) jndi.lookup("cn=sdf.notify");
		// Both beans consume the same queue, and their selectors on MessageFormat decide which
		// bean receives each message.
		EjbContainer.deploy(factory, NotificationMDB.class.getName(), queue, "MessageFormat = 'SDF_SERVICETRACKING_1.0'");
		EjbContainer.deploy(factory, "com.cisco.management.usage.UsageTrackingMDB", queue, "MessageFormat = 'SDF_USAGETRACKING_1.0'");
	}

	@AfterClass
	public static void stop() throws Exception {
		// The beans are stopped before the broker their connection reads from.
		EjbContainer.stop();
		StandIns.stop();
	}

	/** The first column of the first row of the query, waiting up to 10 s for a row; null if none came. */
	private static String firstValue(String sql, String param) throws Exception {
		// 100 tries 100 ms apart make up the ten seconds; each try opens its own connection and
		// closes it, also on the early return.
		for (int i = 0; i < 100; i++) {
			Connection con = DatabaseContext.getInstance().getConnection();
			try {
				PreparedStatement ps = con.prepareStatement(sql);
				ps.setString(1, param);
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					return rs.getString(1);
				}
			} finally {
				con.close();
			}
			Thread.sleep(100);
		}
		return null;
	}

	private static NotificationContext usage(String serviceName) {
		NotificationContext ctx = new NotificationContext();
		ctx.setProperty("ServiceName", serviceName);
		ctx.setProperty("InvocationStartTime", new Long(System.currentTimeMillis()));
		ctx.setProperty("InvocationElapsedTime", new Long(5));
		ctx.setProperty("JvmFreeMem", new Long(1));
		ctx.setProperty("JvmTotalMem", new Long(2));
		return ctx;
	}

	@Test
	public void slaCallLandsInServiceUsageWithItsPayloads() throws Exception {
		EchoService service = (EchoService) FrameworkServiceLocator.getInstance().getService("SlaEcho");
		assertEquals("echo:<sla>1</sla>", service.echo("<sla>1</sla>"));
		// The three columns are joined into one string because firstValue reads only one column;
		// for example "COMPLETED,12,13" splits into the status and the ids of the input and output
		// documents.
		String docIds = firstValue("SELECT STATUS || ',' || INPUT_XML_ID || ',' || OUTPUT_XML_ID FROM SERVICE_USAGE"
				+ " WHERE SERVICE_NAME = ? AND OPERATION_NAME = 'echo'", "SlaEcho");
		String[] ids = docIds.split(",");
		assertEquals("COMPLETED", ids[0]);
		String documents = "SELECT DOC_CONTENT FROM SDF_DOCUMENT WHERE DOC_ID = ?";
		// Both ids must name stored documents: the request and the echoed answer.
		assertEquals("<sla>1</sla>", firstValue(documents, ids[1]));
		assertEquals("echo:<sla>1</sla>", firstValue(documents, ids[2]));
	}

	@Test
	public void jmsLegReachesTheDatabaseThroughNotificationMDB() throws Exception {
		ArrayList batch = new ArrayList();
		batch.add(usage("ViaNotificationMDB"));
		// Only the handler's success is asserted here; the row itself is awaited by polling.
		assertTrue(NotificationJMSHandler.getInstance().handleNotification(batch));
		assertEquals("ViaNotificationMDB", firstValue("SELECT SERVICE_NAME FROM SERVICE_USAGE WHERE SERVICE_NAME = ?",
				"ViaNotificationMDB"));
	}

	@Test
	public void batchTheJmsHandlerCannotSendFallsBackToTheDatabase() throws Exception {
		NotificationContext ctx = usage("FellBack");
		// java.lang.Object is not Serializable, so this record cannot be written as a serialized
		// Java object.
		ctx.setProperty("NotSerializable", new Object());
		LinkedBlockingQueue queue = new LinkedBlockingQueue();
		queue.add(ctx);
		SynchronizedQueueThread thread = new SynchronizedQueueThread(queue, NotificationJMSHandler.getInstance());
		thread.addNotificationHandler(NotificationDBHandler.getInstance());
		// run is called on the test's own thread rather than through start, so the queued record
		// has been handled by the time the assertion runs.
		thread.run();
		assertEquals("FellBack", firstValue("SELECT SERVICE_NAME FROM SERVICE_USAGE WHERE SERVICE_NAME = ?", "FellBack"));
	}

	@Test
	public void nullEntriesOfABatchAreSkipped() throws Exception {
		ArrayList batch = new ArrayList();
		// A null ahead of the record; each handler must still return true and deliver the record
		// that follows it.
		batch.add(null);
		batch.add(usage("AfterNullToFile"));
		assertTrue(NotificationFileHandler.getInstance().handleNotification(batch));
		// The file handler must empty the batch it handled, which lets the same list be refilled
		// for the JMS leg.
		assertTrue(batch.isEmpty());
		batch.add(null);
		batch.add(usage("AfterNullViaJms"));
		assertTrue(NotificationJMSHandler.getInstance().handleNotification(batch));
		assertEquals("AfterNullViaJms", firstValue("SELECT SERVICE_NAME FROM SERVICE_USAGE WHERE SERVICE_NAME = ?",
				"AfterNullViaJms"));
	}

	@Test
	public void batchAHandlerThrowsOnGoesToTheNextHandler() throws Exception {
		LinkedBlockingQueue queue = new LinkedBlockingQueue();
		queue.add(usage("AfterThrowingHandler"));
		// The first handler in the chain always throws, so the row must come from the database
		// handler added after it.
		SynchronizedQueueThread thread = new SynchronizedQueueThread(queue, new NotificationHandler() {
			public boolean handleNotification(Object obj) {
				throw new IllegalStateException("handler down");
			}
		});
		thread.addNotificationHandler(NotificationDBHandler.getInstance());
		thread.run();
		assertEquals("AfterThrowingHandler", firstValue("SELECT SERVICE_NAME FROM SERVICE_USAGE WHERE SERVICE_NAME = ?",
				"AfterThrowingHandler"));
	}

	@Test
	public void documentTheTableRefusesGetsNoId() throws Exception {
		// A name of 201 characters, for which addDocument must answer -1 rather than an id or an
		// exception.
		StringBuffer name = new StringBuffer();
		for (int i = 0; i < 201; i++) {
			name.append('n');
		}
		Connection con = DatabaseContext.getInstance().getConnection();
		try {
			assertEquals(-1, DBDocument.addDocument(con, name.toString(), "tester", "<doc/>"));
		} finally {
			con.close();
		}
	}

	@Test
	public void usageOfTheJvmLandsThroughTheProcedureAtRegistryLoad() throws Exception {
		// The HOST_NAME condition keeps out the rows the JMS usage test writes, so only a row
		// written some other way can match the current JVM id.
		assertEquals(FrameworkUtils.getJVM_ID(), firstValue("SELECT JVM_NAME FROM SDF_USAGE WHERE JVM_NAME = ?"
				+ " AND HOST_NAME <> 'via-usage-mdb'", FrameworkUtils.getJVM_ID()));
	}

	@Test
	public void usageSentOverJmsLandsThroughUsageTrackingMDB() throws Exception {
		HashMap params = new HashMap();
		params.put("HostName", "via-usage-mdb");
		params.put("JvmName", "jvm-1");
		params.put("VERSION", "v1");
		params.put("JvmMaxMem", new Long(64));
		UsageTrackingHelper.updateToJMS(params, false);
		// The row is found by its host name, a value that no other test writes.
		assertEquals("jvm-1", firstValue("SELECT JVM_NAME FROM SDF_USAGE WHERE HOST_NAME = ?", "via-usage-mdb"));
	}

	@Test
	public void slaConfigReadsAndSetsTheNamedParameter() {
		// The config is filled by hand, so getParam and setParam are tested without a registry;
		// the last assertion shows that setParam changed only the named parameter.
		SLAConfig config = new SLAConfig();
		String[] names = { "NOTIFY_SEQUENCE", "NOTIFY_FLUSH_TIME" };
		for (int i = 0; i < names.length; i++) {
			Parameter param = new Parameter();
			param.setName(names[i]);
			param.setValue(names[i] + "-value");
			config.getParameter().add(param);
		}
		assertEquals("NOTIFY_SEQUENCE-value", config.getParam("NOTIFY_SEQUENCE"));
		config.setParam("NOTIFY_SEQUENCE", "DB,FILE");
		assertEquals("DB,FILE", config.getParam("NOTIFY_SEQUENCE"));
		assertEquals("NOTIFY_FLUSH_TIME-value", config.getParam("NOTIFY_FLUSH_TIME"));
	}
}
