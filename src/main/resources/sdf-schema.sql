-- The tables the notification and usage tracking SQL writes, in their plainest form, for an
-- H2 database in Oracle mode. Every statement may run again, so the script can be applied
-- on each connection: jdbc:h2:...;MODE=Oracle;INIT=RUNSCRIPT FROM 'classpath:sdf-schema.sql'

-- NotificationDBHandler: one row per service call
CREATE TABLE IF NOT EXISTS SERVICE_USAGE (
    CORRELATION_ID VARCHAR2(100),
    LOGGING_ENTITY VARCHAR2(30),
    SERVICE_NAME VARCHAR2(200),
    SERVICE_KEY VARCHAR2(200),
    SUBSCRIPTION_KEY VARCHAR2(200),
    OPERATION_NAME VARCHAR2(200),
    CONSUMER_ID VARCHAR2(100),
    TRANSPORT_TYPE VARCHAR2(30),
    MESSAGE_TYPE VARCHAR2(30),
    SERVICE_TYPE VARCHAR2(30),
    INVOCATION_TIME TIMESTAMP,
    ELAPSED_TIME NUMBER,
    STATUS VARCHAR2(30),
    ERROR_MESSAGE VARCHAR2(2000),
    HOST_NAME VARCHAR2(200),
    JVM_NAME VARCHAR2(200),
    JVM_FREE_MEM NUMBER,
    JVM_TOTAL_MEM NUMBER,
    THREAD_ID VARCHAR2(200),
    INPUT_XML_ID NUMBER,
    OUTPUT_XML_ID NUMBER,
    CREATED_BY VARCHAR2(100),
    CREATION_DATE DATE,
    PARENT_NODE_ID VARCHAR2(100),
    NODE_ID VARCHAR2(100)
);

-- DBDocument: the captured payloads, numbered from the sequence
CREATE SEQUENCE IF NOT EXISTS SDF_DOCUMENT_S;
CREATE TABLE IF NOT EXISTS SDF_DOCUMENT (
    DOC_ID NUMBER PRIMARY KEY,
    DOC_NAME VARCHAR2(200),
    DOC_SIZE NUMBER,
    CREATED_BY VARCHAR2(100),
    CREATION_DATE DATE,
    DOC_CONTENT CLOB
);

-- UsageTrackingHelper: sdf_usage_pkg.sdf_ins_usage_pbp(host, jvm, version, max memory) adds a
-- row to SDF_USAGE; the package is a schema and its procedure a Java function of it
CREATE TABLE IF NOT EXISTS SDF_USAGE (
    HOST_NAME VARCHAR2(200),
    JVM_NAME VARCHAR2(200),
    SDF_VERSION VARCHAR2(50),
    JVM_MAX_MEM NUMBER,
    CREATION_DATE DATE
);
CREATE SCHEMA IF NOT EXISTS SDF_USAGE_PKG;
CREATE ALIAS IF NOT EXISTS SDF_USAGE_PKG.SDF_INS_USAGE_PBP AS $$
void insUsage(java.sql.Connection conn, String hostName, String jvmName, String version, long maxMem)
        throws java.sql.SQLException {
    java.sql.PreparedStatement ps = conn.prepareStatement("INSERT INTO PUBLIC.SDF_USAGE "
            + "(HOST_NAME, JVM_NAME, SDF_VERSION, JVM_MAX_MEM, CREATION_DATE) VALUES (?, ?, ?, ?, SYSDATE)");
    try {
        ps.setString(1, hostName);
        ps.setString(2, jvmName);
        ps.setString(3, version);
        ps.setLong(4, maxMem);
        ps.executeUpdate();
    } finally {
        ps.close();
    }
}
$$;
