/*
 * Gathers four facts about the running JVM (host name, JVM id, version, maximum heap) and records
 * them either by calling a stored procedure or by sending a JMS text message to a queue named in
 * the SLA config. The no-argument and one-argument entry points fill in defaults and delegate to
 * the two-argument methods, which try their own channel first. When that channel fails and the
 * flag is true, each calls the other with the flag false, so a record makes at most one hop: if
 * the database fails, JMS is tried once, and if that also fails the error is only logged.
 */
package com.cisco.management.usage;

import com.cisco.framework.FrameworkUtils;
import com.cisco.framework.jms.SessionPool;
import com.cisco.framework.registry.ServiceRegistryManager;
import com.cisco.framework.registry.metadata.Parameter;
import com.cisco.framework.registry.metadata.SLAConfig;
import com.cisco.management.util.DatabaseContext;
import com.cisco.management.util.NetworkUtils;
import com.cisco.management.util.NotifJMSUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;

import org.apache.log4j.Logger;

public class UsageTrackingHelper {
	
   public static final Logger logger = Logger.getLogger(UsageTrackingHelper.class);
   
   /**
    * JDBC call escape with four IN parameters, bound in order host name, JVM name, version, max
    * memory.
    */
   private static String insertSQL = 
	   "{ call sdf_usage_pkg.sdf_ins_usage_pbp(?, ?, ?, ?) }";

   /**
    * Builds the map whose four keys are exactly those read back by both update methods and by the
    * message bean, so a key renamed here must be renamed there too. JvmMaxMem is a Long of bytes
    * from Runtime.maxMemory.
    */
   private static HashMap getUsageTrackingParameters() {
       
	   HashMap usageParams = new HashMap(); 	   

	   usageParams.put("HostName", NetworkUtils.getLocalHostname());	   
	   usageParams.put("JvmName", FrameworkUtils.getJVM_ID());
	   usageParams.put("VERSION", FrameworkUtils.getVersion());
	   usageParams.put("JvmMaxMem", new Long(Runtime.getRuntime().maxMemory()));
	   
	   return usageParams;
   }

   public static void updateToDatabase() {
	   updateToDatabase(getUsageTrackingParameters());
   }
	   
   public static void updateToDatabase(HashMap usageParams) {

	   updateToDatabase(usageParams, true);
   }

   public static void updateToDatabase(HashMap usageParams, boolean failToJMS) {

	  logger.debug("Enter UsageTrackingHelper::updateToDatase. Fail to JMS: " + failToJMS);
	  
      DatabaseContext context = null;

      Date dStart = new Date();

      // If getInstance throws, context stays null; the call on it below then throws inside the
      // next try, so a missing context still takes the JMS fallback.
      try {
   		  context = DatabaseContext.getInstance();
   	  }
   	  catch (Exception e) {
   		  logger.error(e.getMessage());		   
   	  }

 	  Connection con = null;
 	  CallableStatement cstmt = null;

      try {

   		  con = context.getConnection();

   		  cstmt = context.getCallableStatement(con, insertSQL);

   		  // Pre-increment makes the indices 1 through 4, matching JDBC's one-based parameters.
   		  int i = 0;

   		  cstmt.setString(++i, (String)usageParams.get("HostName"));
   		  cstmt.setString(++i, (String)usageParams.get("JvmName"));
		  cstmt.setString(++i, (String)usageParams.get("VERSION"));
		  // A missing or non-Long JvmMaxMem throws here and goes to the fallback like any database
		  // error.
		  cstmt.setLong(++i, ((Long)usageParams.get("JvmMaxMem")).longValue());

   		  cstmt.executeUpdate();

   		  Date dEnd = new Date();

		  logger.debug(">> Usage Tracking pushed in DB in " + 
			  		  (dEnd.getTime() - dStart.getTime()) + "ms");
	
	  }
   	  catch (Exception e) {
   		  logger.error(e.getMessage());
   		  logger.warn("Error while updating database with the SDF usage Tracking Information"); 
   		  
   		  // Passing false stops updateToJMS from calling back here, so the two methods cannot
   		  // loop.
   		  if (failToJMS)
   			  updateToJMS(usageParams, false);
   	  }
   	  finally {

         // The statement closes before its connection; with the pooled data source, closing the
         // connection hands it back to the pool.
         if (cstmt != null) 
	   	     try { cstmt.close(); } catch (SQLException sqle) {}

         if (con != null)
   		     try { con.close(); } catch (SQLException sqle) {}
		
	  }	   

	  logger.debug("Exit UsageTrackingHelper::updateToDatase. ");
   }

   public static void updateToJMS() {
	   updateToJMS(getUsageTrackingParameters());
   }
   
   public static void updateToJMS(HashMap usageParams) {
	   
	   updateToJMS(usageParams, true);
   }

   public static void updateToJMS(HashMap usageParams, boolean failToDB) {
      
  	  logger.debug("Enter UsageTrackingHelper::updateToJMS. Fail to database: " + failToDB);
	  	
	  // Scans every SLA parameter without stopping early, so when a name repeats the last value
	  // wins; a name that never appears leaves its string null, and that null is passed on to the
	  // pool and the lookup below.
	  SLAConfig config = ServiceRegistryManager.getSLAConfig();
	  Iterator iter = config.getParameter().iterator();
	  String strProvider = null;
	  String strConFactory = null;
	  String strDestination = null;
	  while (iter.hasNext()) {
		 Parameter param = (Parameter) iter.next();
		 if (param.getName().equals("NOTIFY_POVIDER")) {
			 strProvider = param.getValue();
			 logger.debug("NotificationJMSHandler::init: Provider: " + strProvider);
		 }

		 if (param.getName().equals("NOTIFY_CONNECTION_FACTORY")) {
			 strConFactory = param.getValue();
			 logger.debug("NotificationJMSHandler::init: Connection Factory: " + strConFactory);
		 }

		 if (param.getName().equals("NOTIFY_DESTINATION")) {
			 strDestination = param.getValue();
			 logger.debug("NotificationJMSHandler::init: Destination: " + strDestination);
   	     }     		
       }
      
       // Called outside the try, so anything it throws goes straight to the caller without the
       // database fallback.
       SessionPool sp = SessionPool.getSessionPool(strProvider, strConFactory);

	   Date dStart = new Date();
	   QueueSession session = null;
	   QueueSender sender = null;
	   Queue queue = null;
	
	  try {
		  
	  	  logger.debug("Executing UsageTrackingHelper::updateToJMS. get JMS session");

		  session = sp.borrowSession();

	  	  logger.debug("Executing: UsageTrackingHelper::updateToJMS: looking up queue.");

		  // Resolved through NotifJMSUtil, which caches the object per provider and destination,
		  // so only the first send for a pair goes to the directory.
		  queue = (Queue)NotifJMSUtil.lookup(strProvider, strDestination);

	  	  logger.debug("Executing UsageTrackingHelper::updateToJMS. create sender");		  
		  sender = session.createSender(queue);       

		  TextMessage message = session.createTextMessage();
		  // All usage data rides in message properties; the text body is never set.
		  message.setStringProperty("MessageFormat", "SDF_USAGETRACKING_1.0");		  
		  
		  message.setStringProperty("HostName", (String)usageParams.get("HostName"));
		  message.setStringProperty("JvmName", (String)usageParams.get("JvmName"));
		  message.setStringProperty("VERSION", (String)usageParams.get("VERSION"));
		  // Unboxes the Long; a missing value throws NullPointerException, which the generic
		  // handler catches, and that handler also falls back to the database.
		  message.setLongProperty("JvmMaxMem", (Long)usageParams.get("JvmMaxMem"));
		  
	 	  logger.debug("Executing UsageTrackingHelper::updateToJMS. sender.send");
		  sender.send(message);

		  Date dEnd = new Date();

		  logger.debug(">> Notification sent to JMS in " + 
		 		  (dEnd.getTime() - dStart.getTime()) + "ms");
	
      }
	  catch(JMSException e){
	 	  logger.error(e.getMessage());
	 	  logger.warn("Error while updating JMS with the SDF usage Tracking Information.");

   		  if (failToDB)
   			  updateToDatabase(usageParams, false);
	  }
	  catch (Exception e) {
		  
	 	  logger.error(e.getMessage());
	 	  logger.warn("Error while sending SDF usage Tracking Information.");
	 	  
   		  if (failToDB)
   			  updateToDatabase(usageParams, false);
	  }
	  finally {
		  // Close failures are ignored so the session is still returned below.
		  if (sender != null) 
		 	  try { sender.close(); } 
		 	  catch(JMSException jmse) {
		      }			
		  
		  try {
			  // A failed borrow has no session to give back
			  if (session != null)
				  sp.returnSession(session);
		  }
		  catch (Exception e) {
			  logger.error("Error while returning jms session object to session pool.",e);
		  }
	  }
	  
	  logger.debug("Exit UsageTrackingHelper::updateToJMS. ");
   }

}
