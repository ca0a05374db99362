/*
 * Writes notification records to the database: handleNotification takes an ArrayList of
 * NotificationContext objects, removes each one and adds it to a single JDBC batch insert into
 * SERVICE_USAGE. Each entry's payload objects are first turned into strings by a
 * DataBindingProcessor. Non-empty payload strings are stored as separate documents through
 * DBDocument on the same connection, and their ids go into the row. One shared instance comes from
 * getInstance, and each call gets its own connection and statement from DatabaseContext and closes
 * them before returning.
 */
package com.cisco.management.notif;

import com.cisco.framework.axis2.databinding.DataBindingProcessor;
import com.cisco.framework.axis2.databinding.DataBindingProcessorFactory;
import com.cisco.management.util.DBDocument;
import com.cisco.management.util.DatabaseContext;
import com.cisco.management.util.NotificationContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Handles a list of contexts per call, not a single notification.
 */
public class NotificationDBHandler implements NotificationHandler {

	public static final Logger logger = Logger.getLogger(NotificationDBHandler.class);	
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static NotificationDBHandler instance = null;

	/**
	 * The statement has 24 placeholders, bound in column order by handleNotification. NVL puts
	 * 'NA' in place of a null CONSUMER_ID, TRANSPORT_TYPE, MESSAGE_TYPE, CREATED_BY,
	 * PARENT_NODE_ID or NODE_ID. CREATION_DATE comes from the database's sysdate and is not bound.
	 */
	private static String insertSQL_Service = "INSERT INTO SERVICE_USAGE "
		+ "\t("
		+ "\tCORRELATION_ID,"
		+ "\t\tLOGGING_ENTITY,"
		+ "\t\tSERVICE_NAME,"
		+ "\t\tSERVICE_KEY,"
		+ "\t\tSUBSCRIPTION_KEY,"
		+ "\t\tOPERATION_NAME,"
		+ "\t\tCONSUMER_ID,"
		+ "\t\tTRANSPORT_TYPE,"
		+ "\t\tMESSAGE_TYPE,"
		+ "\t\tSERVICE_TYPE,"
		+ "\t\tINVOCATION_TIME,"
		+ "\t\tELAPSED_TIME,"
		+ "\t\tSTATUS,"
		+ "\t\tERROR_MESSAGE,"
		+ "\t\tHOST_NAME,"
		+ "\t\tJVM_NAME,"
		+ "\t\tJVM_FREE_MEM,"
		+ "\t\tJVM_TOTAL_MEM, "
		+ "\t\tTHREAD_ID,"
		+ "\t\tINPUT_XML_ID,"
		+ "\t\tOUTPUT_XML_ID,"
		+ "\t\tCREATED_BY,"
		+ "\t\tCREATION_DATE,"
		+ "\t\tPARENT_NODE_ID,"
		+ "\t\tNODE_ID)"
		+ " VALUES "
		+ "(?,?,?,?,?,?,NVL(?,'NA'),NVL(?,'NA'),NVL(?,'NA'),?,?,?,?,?,?,?,?,?,?,?,?,NVL(?,'NA'),sysdate,NVL(?,'NA'),NVL(?,'NA'))";		

	private NotificationDBHandler(){}
	
	/**
	 * The null check runs again inside the lock, so two threads that both see null on the first
	 * check still create only one instance.
	 */
	public static NotificationDBHandler getInstance(){
		logger.debug("Enter: NotificationDBHandler::getInstance");
		if(instance == null){
			synchronized (NotificationDBHandler.class){
				if(instance == null){
					instance = new NotificationDBHandler();
				}
			}
		}
		logger.debug("Exit: NotificationDBHandler::getInstance");
		return instance;
	}

	/**
	 * Returns false for a null or non-ArrayList argument, when DatabaseContext cannot be obtained,
	 * or when any step of binding or executing the batch throws. Returns true once the batch has
	 * run.
	 */
	public boolean handleNotification(Object obj){
		logger.debug("Enter: NotificationDBHandler::handleNotification");
		if(obj == null){
			logger.error("Notification Object cannot be null");
			return false;
		}
		if(!(obj instanceof ArrayList)){
			logger.error("Notification Object sent to the NotificationHandler should be a ArrayList");
			return false;
		}
		DatabaseContext dbContext = null;
		Date dStart = new Date();
		
		try {
			dbContext = DatabaseContext.getInstance();
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			return false;
		}
		
		Connection con = null;
		PreparedStatement ps = null;
		// The caller's list is emptied as it is processed. Entries removed before a failure are
		// gone even though the call returns false.
		ArrayList list = (ArrayList)obj;

		try{
			if(con == null){
				con = dbContext.getConnection();
			}
			if(ps == null) {
				ps = dbContext.getPreparedStatement(con, NotificationDBHandler.insertSQL_Service);
			}
			
			// Entries are always taken from the head until the list is drained
			int i = 0;
			while (i < list.size()) {
				// remove(0) shifts the remaining entries forward, so i stays 0 and a null entry is
				// simply dropped.
				NotificationContext notifContext = (NotificationContext)list.remove(i);
				if (notifContext == null){
					continue;
				}
				
				String inputPayload = null;
				String outputPayload = null;
				// A conversion failure is swallowed and leaves the payload null, so that payload
				// gets no document and its id stays -1.
				try {
					if ((notifContext.getProperty("InputPayload")) != null) {
						logger.debug("Executing: NotificationDBHandler::handleNotification: Input Payload is present");
						Object o = notifContext.getProperty("InputPayload");
						DataBindingProcessor databindingProcessor = DataBindingProcessorFactory.getDataBindingProcessor(o.getClass(),"",(String)notifContext.getProperty("ServiceName"));
						inputPayload = databindingProcessor.toString(o,(String)notifContext.getProperty("ServiceName"));
					}
				} catch (Exception e){}
				
				try {
					if ((notifContext.getProperty("OutputPayload")) != null) {
						logger.debug("Executing: NotificationDBHandler::handleNotification: Output Payload is present");
						Object o = notifContext.getProperty("OutputPayload");
						DataBindingProcessor databindingProcessor = DataBindingProcessorFactory.getDataBindingProcessor(o.getClass(),"",(String)notifContext.getProperty("ServiceName"));
						outputPayload = databindingProcessor.toString(o,(String)notifContext.getProperty("ServiceName"));
					}
				} catch (Exception e){}				

				
				// The payload objects in the context are replaced by their strings, or by null
				// when the payload was absent or its conversion failed.
				notifContext.setProperty("InputPayload", inputPayload);
				notifContext.setProperty("OutputPayload", outputPayload);
				
				String userName = (String) notifContext.getProperty("ConsumerId");
				// -1 is the id stored when there is no payload or the payload is empty.
				int inputDocId = -1;
				if (inputPayload != null && inputPayload.length() > 0){
					logger.debug("Executing: NotificationDBHandler::handleNotification: Adding input payload as document to the SDF_DOCUMENT Table");
					inputDocId = DBDocument.addDocument(con, "InputPayload", userName,inputPayload);
					logger.debug("Executing: NotificationDBHandler::handleNotification: Added input payload as document to the SDF_DOCUMENT Table. Document ID: " + inputDocId);
				}
				int outputDocId = -1;
				if (outputPayload != null && outputPayload.length() > 0){
					logger.debug("Executing: NotificationDBHandler::handleNotification: Adding output payload as document to the SDF_DOCUMENT Table");
					outputDocId = DBDocument.addDocument(con, "OutputPayload", userName,outputPayload);
					logger.debug("Executing: NotificationDBHandler::handleNotification: Adding output payload as document to the SDF_DOCUMENT Table. Document ID: " + outputDocId);
				}			
			
				// Pre-increment makes the first bind use index 1. Each following bind takes the
				// next placeholder, so the order of these calls must match the column list in the
				// SQL.
				int columnNum = 0;

				ps.setString(++columnNum, (String) notifContext.getProperty("CorrelationId"));
				ps.setString(++columnNum, (String) notifContext.getProperty("ServerType"));
				ps.setString(++columnNum, (String) notifContext.getProperty("ServiceName"));
				ps.setString(++columnNum, (String) notifContext.getProperty("ServiceKey"));
				ps.setString(++columnNum, (String) notifContext.getProperty("SubscriptionKey"));
				ps.setString(++columnNum, (String) notifContext.getProperty("OperationName"));
				ps.setString(++columnNum, (String)notifContext.getProperty("ConsumerId"));
				ps.setString(++columnNum, (String) notifContext.getProperty("TransportType"));
				ps.setString(++columnNum, (String) notifContext.getProperty("MessageType"));
				ps.setString(++columnNum, (String) notifContext.getProperty("ServiceType"));				
				// The start time, elapsed time and JVM memory values must be non-null Longs. A
				// missing one throws during unboxing, the outer catch returns false, and the batch
				// is not executed.
				ps.setTimestamp(++columnNum, new Timestamp((Long)notifContext.getProperty("InvocationStartTime")));				
				ps.setLong(++columnNum, (Long)notifContext.getProperty("InvocationElapsedTime"));				
				ps.setString(++columnNum, (String) notifContext.getProperty("Status"));
				
				String error_message = (String) notifContext.getProperty("ErrorText");			
				// Error texts of 2000 characters or more are cut to their first 1999; for example,
				// a 2500-character message is stored as 1999 characters.
				if(error_message != null && error_message.length() >= 2000){
					error_message = error_message.substring(0,1999);
				}
				ps.setString(++columnNum, error_message);				
				ps.setString(++columnNum, (String) notifContext.getProperty("HostName"));
				ps.setString(++columnNum, (String) notifContext.getProperty("JvmName"));
				ps.setLong(++columnNum, (Long)notifContext.getProperty("JvmFreeMem"));
				
				ps.setLong(++columnNum, (Long)notifContext.getProperty("JvmTotalMem"));
				ps.setString(++columnNum,  (String)notifContext.getProperty("ThreadId"));				
				
				
				// The document ids from DBDocument.addDocument link this row to the stored
				// payloads.
				ps.setInt(++columnNum, inputDocId);
				ps.setInt(++columnNum, outputDocId);				
				
				ps.setString(++columnNum, userName);

				ps.setString(++columnNum, (String) notifContext.getProperty("ParentNodeId"));
				ps.setString(++columnNum, (String) notifContext.getProperty("NodeId"));
				
				
				// Rows are only queued here and are sent together by executeBatch after the loop.
				ps.addBatch();				
			}

			if (ps != null){
				logger.debug("Executing: NotificationDBHandler::handleNotification: Executing database batch update");
				// Runs once for the whole list. A list holding only nulls executes an empty batch.
				ps.executeBatch();
			}
			Date dEnd = new Date();
			logger.debug(">> Notification pushed in DB in " + (dEnd.getTime() - dStart.getTime()) +"ms");
		}catch(Exception ex){
			logger.error(ex.getMessage(),ex);
			return false;
		}
		finally {
			// Runs on success and on failure. Close errors are ignored so that closing the
			// connection is still attempted.
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
				}
			}
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {
				}
			}
		}

		logger.debug("Exit: NotificationDBHandler::handleNotification");
		return true;
	}
}
