/*
 * Stores a text document as a new row in sdf_document. It draws the id from the SDF_DOCUMENT_S
 * sequence with one statement, then binds the id, name, length and content into a prepared insert
 * on the caller's connection. The method itself never commits, so the row is kept according to the
 * connection's commit mode.
 */
package com.cisco.management.util;

import java.io.CharArrayReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class DBDocument {
	
   public static final Logger logger = Logger.getLogger(DBDocument.class);
   
   /**
    * NVL turns a null name or creator into 'NA' and a null size into 0; creation_date comes from
    * the database clock.
    */
   private static String insertSQL_Document = 
	   "INSERT INTO sdf_document " +
	   "\t(doc_id, " +
	   "\tdoc_name, " +
	   "\tdoc_size, " +
	   "\tcreated_by, " +
	   "\tcreation_date, " +
	   "\tdoc_content)" +
	   "VALUES " +
	   "\t(?, NVL(?, 'NA'), NVL(?, 0), NVL(?, 'NA'), sysdate, ?)";
	
   public DBDocument() {}
	
   /**
    * Inserts one row and returns its new id. Returns -1 if the content is null or empty, if the
    * context cannot be obtained, if no sequence value comes back, or if the insert fails. The
    * caller owns con and closes it.
    */
   public static int addDocument(Connection con, String docName, String createdBy, String docContent) {
	   
	  logger.debug("Enter DBDocument::addDocument. Document Name: " + docName);
	   
	  if (docContent==null || docContent.length()==0) {
		  logger.error("Error inserting document: " + 
				  		docName + " to the table. Document cannot be NULL or EMPTY");
		  return -1;
	  }
	
	  DatabaseContext context = null;
	  
	  try {
	        context = DatabaseContext.getInstance();
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
			return -1;
		}
	
      PreparedStatement pstmt = null;	  
      Statement stmt = null;
	  ResultSet rs = null;
	  
	  int doc_id = -1;
	  
	  try {

		pstmt = context.getPreparedStatement(con, insertSQL_Document);
		stmt = con.createStatement();
		
		rs = stmt.executeQuery("SELECT SDF_DOCUMENT_S.NEXTVAL FROM dual");
		// Keeps the last row read; a sequence query gives one row, and no row leaves doc_id at -1.
		while (rs.next()) {
			doc_id = rs.getInt(1);
		}
		
	    if (doc_id == -1) {			
   		    logger.error("Error getting a new document id for the document: " 
   		    		+docName);
			
   		    // Returning from inside the try still runs the finally, so the statements are closed
   		    // on this path too.
   		    return doc_id;
		}

		pstmt.setInt(1, doc_id);
		pstmt.setString(2, docName);
		// Size is the character count of the string, e.g. "abc" gives 3, not a byte count.
		pstmt.setInt(3, docContent.length());
		pstmt.setString(4, createdBy);
		// Binds the content as a character stream of exactly length chars rather than as a plain
		// string.
		pstmt.setCharacterStream(5, new CharArrayReader(docContent.toCharArray()), docContent.length());
	    
		pstmt.executeUpdate();
	  }
   	  catch (Exception e) {
   		logger.error(e.getMessage());
   		logger.warn("Error while inserting document: " + docName + " to the SDF_DOCUMENT table.");
   		// Any failure, including one after the id was drawn, reports -1; a sequence value once
   		// drawn is not handed out again.
   		doc_id = -1;
	  }
   	  finally {
		if (rs != null)
			try { rs.close();} catch (SQLException sqle) {}

   		if (stmt != null)
   			try { stmt.close();} catch (SQLException sqle) {}

   		if (pstmt != null)
	      try { pstmt.close(); } catch (SQLException sqle) {}
  		}

   		logger.debug("Exit DBDocument::addDocument. Document ID: " + doc_id);
   		
   		return doc_id;
	}
}
