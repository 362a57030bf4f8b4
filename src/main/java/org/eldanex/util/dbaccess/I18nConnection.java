/*
 * Wraps a JDBC Connection so that every statement it creates is itself wrapped together with a
 * database charset name. The three createStatement overloads return I18nStatement, the six
 * prepareStatement overloads return I18nPreparedStatement and the three prepareCall overloads
 * return I18nCallableStatement. Each is built around the inner connection's own statement and the
 * charset held here. All other methods pass straight through to the inner connection, including
 * transactions, savepoints, metadata and LOB factories, so state such as auto-commit lives only
 * there. The charset is fixed at construction and defaults to DbAccess.OPTION_CHARSET.
 */
package org.eldanex.util.dbaccess;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import org.apache.log4j.Logger;

public class I18nConnection implements Connection {
    private Logger log;
    /**
     * The wrapped connection; every call that does not create a statement is forwarded to it, and
     * it is assigned only in the constructors.
     */
    private Connection conn = null;

    // 数据库字符集
    private String dbCharSet = DbAccess.OPTION_CHARSET;

    /**
     * Keeps the UTF-8 default for dbCharSet; the wrapper holds no resources of its own beyond
     * conn.
     */
    public I18nConnection(Connection conn) {
        log = Logger.getLogger(I18nConnection.class);
        this.conn = conn;
    }

    /**
     * charset is stored without validation and handed to every statement wrapper created later.
     */
    public I18nConnection(Connection conn,String charset) {
        log = Logger.getLogger(I18nConnection.class);
        this.conn = conn;
        this.dbCharSet = charset;
    }

    public Statement createStatement() throws SQLException {
        // The driver creates the statement first, so a SQLException from it propagates before any
        // wrapper exists.
        return new I18nStatement(conn.createStatement(),dbCharSet);
    }

    /**
     * The SQL is given to the driver exactly as passed; only the resulting statement is wrapped
     * with dbCharSet.
     */
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return new I18nPreparedStatement(conn.prepareStatement(sql),dbCharSet);
    }

    /**
     * Stored procedure calls get the same charset as plain statements.
     */
    public CallableStatement prepareCall(String sql) throws SQLException {
        return new I18nCallableStatement(conn.prepareCall(sql),dbCharSet);
    }

    /**
     * Passed through unchanged; the SQL text is not converted by the charset here.
     */
    public String nativeSQL(String sql) throws SQLException {
        return conn.nativeSQL(sql);
    }

    /**
     * Transaction methods act directly on the inner connection, and the statement wrappers
     * returned here also run on that connection, so commit and rollback through this wrapper cover
     * their work.
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        conn.setAutoCommit(autoCommit);
    }

    public boolean getAutoCommit() throws SQLException {
        return conn.getAutoCommit();
    }

    public void commit() throws SQLException {
        conn.commit();
    }

    public void rollback() throws SQLException {
        conn.rollback();
    }

    /**
     * Closes the inner connection directly; there is no separate wrapper state to release.
     */
    public void close() throws SQLException {
        conn.close();
    }

    public boolean isClosed() throws SQLException {
        return conn.isClosed();
    }

    /**
     * Metadata comes straight from the driver, so its getConnection refers to the inner
     * connection, not to this wrapper.
     */
    public DatabaseMetaData getMetaData() throws SQLException {
        return conn.getMetaData();
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        conn.setReadOnly(readOnly);
    }

    public boolean isReadOnly() throws SQLException {
        return conn.isReadOnly();
    }

    public void setCatalog(String catalog) throws SQLException {
        conn.setCatalog(catalog);
    }

    public String getCatalog() throws SQLException {
        return conn.getCatalog();
    }

    /**
     * Isolation, read-only and catalog settings go to the inner connection and are not tracked by
     * this wrapper.
     */
    public void setTransactionIsolation(int level) throws SQLException {
        conn.setTransactionIsolation(level);
    }

    public int getTransactionIsolation() throws SQLException {
        return conn.getTransactionIsolation();
    }

    public SQLWarning getWarnings() throws SQLException {
        return conn.getWarnings();
    }

    public void clearWarnings() throws SQLException {
        conn.clearWarnings();
    }

    /**
     * Type and concurrency are passed unchanged; only the returned Statement is wrapped.
     */
    public Statement createStatement(int resultSetType,
                                     int resultSetConcurrency) throws
        SQLException {
        return new I18nStatement(conn.createStatement(resultSetType,resultSetConcurrency),dbCharSet);
    }

    public PreparedStatement prepareStatement(String sql,
                                              int resultSetType,
                                              int resultSetConcurrency) throws
        SQLException {
        return new I18nPreparedStatement(conn.prepareStatement(sql,resultSetType,resultSetConcurrency),dbCharSet);
    }

    public CallableStatement prepareCall(String sql,
                                         int resultSetType,
                                         int resultSetConcurrency) throws
        SQLException {
        return new I18nCallableStatement(conn.prepareCall(sql,resultSetType,resultSetConcurrency),dbCharSet);
    }

    /**
     * The raw Map is handed to or from the inner connection with no conversion here.
     */
    public Map getTypeMap() throws SQLException {
        return conn.getTypeMap();
    }

    public void setTypeMap(Map map) throws SQLException {
        conn.setTypeMap(map);
    }

    public void setHoldability(int holdability) throws SQLException {
        conn.setHoldability(holdability);
    }

    public int getHoldability() throws SQLException {
        return conn.getHoldability();
    }

    /**
     * Savepoints are the driver's own objects, so they can be passed back to rollback or
     * releaseSavepoint on either this wrapper or the inner connection.
     */
    public Savepoint setSavepoint() throws SQLException {
        return conn.setSavepoint();
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        return conn.setSavepoint(name);
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        conn.rollback(savepoint);
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        conn.releaseSavepoint(savepoint);
    }

    public Statement createStatement(int resultSetType,
                                     int resultSetConcurrency,
                                     int resultSetHoldability) throws
        SQLException {
        return new I18nStatement(conn.createStatement(resultSetType,resultSetConcurrency,resultSetHoldability),dbCharSet);
    }

    public PreparedStatement prepareStatement(String sql,
                                              int resultSetType,
                                              int resultSetConcurrency,
                                              int resultSetHoldability) throws
        SQLException {
        return new I18nPreparedStatement(conn.prepareStatement(sql,resultSetType,resultSetConcurrency,resultSetHoldability),dbCharSet);
    }

    public CallableStatement prepareCall(String sql,
                                         int resultSetType,
                                         int resultSetConcurrency,
                                         int resultSetHoldability) throws
        SQLException {
        return new I18nCallableStatement(conn.prepareCall(sql,resultSetType,resultSetConcurrency,resultSetHoldability),dbCharSet);
    }

    /**
     * Key-generation options go to the driver unchanged; the returned statement is wrapped like
     * the others.
     */
    public PreparedStatement prepareStatement(String sql,
                                              int autoGeneratedKeys) throws
        SQLException {
        return new I18nPreparedStatement(conn.prepareStatement(sql,autoGeneratedKeys),dbCharSet);
    }

    public PreparedStatement prepareStatement(String sql,
                                              int[] columnIndexes) throws
        SQLException {
        return new I18nPreparedStatement(conn.prepareStatement(sql,columnIndexes),dbCharSet);
    }

    public PreparedStatement prepareStatement(String sql,
                                              String[] columnNames) throws
        SQLException {
        return new I18nPreparedStatement(conn.prepareStatement(sql,columnNames),dbCharSet);
    }

    /**
     * LOB, XML, array and struct factories return driver objects unwrapped, so no charset handling
     * applies to them here.
     */
    public Clob createClob() throws SQLException {
        return conn.createClob();
    }

    public Blob createBlob() throws SQLException {
        return conn.createBlob();
    }

    public NClob createNClob() throws SQLException {
        return conn.createNClob();
    }

    public SQLXML createSQLXML() throws SQLException {
        return conn.createSQLXML();
    }

    /**
     * Validation, client info, schema, abort and network timeout calls only delegate and add no
     * behaviour.
     */
    public boolean isValid(int timeout) throws SQLException {
        return conn.isValid(timeout);
    }

    public void setClientInfo(String name,String value) throws SQLClientInfoException {
        conn.setClientInfo(name,value);
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        conn.setClientInfo(properties);
    }

    public String getClientInfo(String name) throws SQLException {
        return conn.getClientInfo(name);
    }

    public Properties getClientInfo() throws SQLException {
        return conn.getClientInfo();
    }

    public Array createArrayOf(String typeName,Object[] elements) throws SQLException {
        return conn.createArrayOf(typeName,elements);
    }

    public Struct createStruct(String typeName,Object[] attributes) throws SQLException {
        return conn.createStruct(typeName,attributes);
    }

    public void setSchema(String schema) throws SQLException {
        conn.setSchema(schema);
    }

    public String getSchema() throws SQLException {
        return conn.getSchema();
    }

    public void abort(Executor executor) throws SQLException {
        conn.abort(executor);
    }

    public void setNetworkTimeout(Executor executor,int milliseconds) throws SQLException {
        conn.setNetworkTimeout(executor,milliseconds);
    }

    public int getNetworkTimeout() throws SQLException {
        return conn.getNetworkTimeout();
    }

    /**
     * Both wrapper checks are answered by the inner connection alone, so they reflect the driver's
     * classes rather than this wrapper's.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return conn.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return conn.isWrapperFor(iface);
    }
}
