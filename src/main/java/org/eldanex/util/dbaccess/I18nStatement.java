/*
 * Wraps a driver Statement and applies a database charset to the text that crosses it. SQL strings
 * pass through toLocal before they reach the driver. Result sets returned by executeQuery and
 * getResultSet are replaced by a dynamic proxy whose getString calls pass through toUnicode. The
 * conversion itself is done by DbAccess; toLocal and toUnicode turn its
 * UnsupportedEncodingException into SQLException so it fits the JDBC signatures.
 * I18nPreparedStatement and I18nCallableStatement extend this class over the same driver object
 * and reuse these helpers.
 */
package org.eldanex.util.dbaccess;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Statement wrapper that converts the SQL text to the database charset and the strings of the
 * result sets it returns back to Unicode. All other calls go straight to the wrapped statement.
 */
public class I18nStatement implements Statement {
    /**
     * The driver statement that every method forwards to; subclasses hold the same object under
     * narrower types.
     */
    private Statement stmt = null;

    // 数据库字符集
    private String dbCharSet;

    /**
     * Stores both values as given. Nothing is validated until the first conversion.
     */
    public I18nStatement(Statement stmt,String charset) {
        this.stmt = stmt;
        this.dbCharSet = charset;
    }

    /**
     * Unicode to the database charset, see DbAccess.convert2Local.
     */
    protected String toLocal(String value) throws SQLException {
        // Wraps the checked encoding failure in an SQLException and keeps it as the cause, because
        // every caller implements a JDBC method that may only throw SQLException.
        try {
            return DbAccess.convert2Local(value,dbCharSet);
        }catch(UnsupportedEncodingException e) {
            throw new SQLException(e.getMessage(),e);
        }
    }

    /**
     * The database charset to Unicode, see DbAccess.convert2Unicode.
     */
    protected String toUnicode(String value) throws SQLException {
        // The same wrapping as in toLocal, for the reverse direction.
        try {
            return DbAccess.convert2Unicode(value,dbCharSet);
        }catch(UnsupportedEncodingException e) {
            throw new SQLException(e.getMessage(),e);
        }
    }

    /**
     * Wraps a result set so that each String its getString methods return passes through
     * toUnicode; all other calls go straight to rs. A null result set stays null.
     */
    protected ResultSet toUnicode(final ResultSet rs) {
        // A null result stays null, so a getResultSet with no current result returns null rather
        // than a proxy.
        if(rs==null) return null;
        // The proxy implements only ResultSet, so casting it to a driver-specific result set class
        // fails.
        return (ResultSet)Proxy.newProxyInstance(ResultSet.class.getClassLoader(),new Class[] {ResultSet.class},
            new InvocationHandler() {
                public Object invoke(Object proxy,Method method,Object[] args) throws Throwable {
                    Object value;
                    try {
                        // Every call, including hashCode, equals and toString, is forwarded to rs
                        // by reflection.
                        value = method.invoke(rs,args);
                    }catch(InvocationTargetException e) {
                        // Rethrows the driver's own exception, such as an SQLException, instead of
                        // the reflective wrapper; otherwise callers would receive an
                        // UndeclaredThrowableException.
                        throw e.getTargetException();
                    }
                    // Matching by name alone covers both getString(int) and getString(String).
                    // getNString, getObject and all other getters are returned unconverted.
                    if(method.getName().equals("getString")) {
                        return toUnicode((String)value);
                    }
                    return value;
                }
            });
    }

    public ResultSet executeQuery(String sql) throws SQLException {
        // The SQL text is converted before the driver parses it, and the result set is wrapped. A
        // string literal in the query and the strings the query returns therefore both cross the
        // charset boundary.
        return toUnicode(stmt.executeQuery(toLocal(sql)));
    }

    public int executeUpdate(String sql) throws SQLException {
        return stmt.executeUpdate(toLocal(sql));
    }

    public void close() throws SQLException {
        stmt.close();
    }

    public int getMaxFieldSize() throws SQLException {
        return stmt.getMaxFieldSize();
    }

    public void setMaxFieldSize(int max) throws SQLException {
        stmt.setMaxFieldSize(max);
    }

    public int getMaxRows() throws SQLException {
        return stmt.getMaxRows();
    }

    public void setMaxRows(int max) throws SQLException {
        stmt.setMaxRows(max);
    }

    public void setEscapeProcessing(boolean enable) throws SQLException {
        stmt.setEscapeProcessing(enable);
    }

    public int getQueryTimeout() throws SQLException {
        return stmt.getQueryTimeout();
    }

    public void setQueryTimeout(int seconds) throws SQLException {
        stmt.setQueryTimeout(seconds);
    }

    public void cancel() throws SQLException {
        stmt.cancel();
    }

    public SQLWarning getWarnings() throws SQLException {
        return stmt.getWarnings();
    }

    public void clearWarnings() throws SQLException {
        stmt.clearWarnings();
    }

    public void setCursorName(String name) throws SQLException {
        stmt.setCursorName(name);
    }

    /**
     * Converts the SQL; any result set it yields is wrapped later by getResultSet.
     */
    public boolean execute(String sql) throws SQLException {
        return stmt.execute(toLocal(sql));
    }

    public ResultSet getResultSet() throws SQLException {
        return toUnicode(stmt.getResultSet());
    }

    public int getUpdateCount() throws SQLException {
        return stmt.getUpdateCount();
    }

    public boolean getMoreResults() throws SQLException {
        return stmt.getMoreResults();
    }

    public void setFetchDirection(int direction) throws SQLException {
        stmt.setFetchDirection(direction);
    }

    public int getFetchDirection() throws SQLException {
        return stmt.getFetchDirection();
    }

    public void setFetchSize(int rows) throws SQLException {
        stmt.setFetchSize(rows);
    }

    public int getFetchSize() throws SQLException {
        return stmt.getFetchSize();
    }

    public int getResultSetConcurrency() throws SQLException {
        return stmt.getResultSetConcurrency();
    }

    public int getResultSetType() throws SQLException {
        return stmt.getResultSetType();
    }

    /**
     * Each batch entry is converted as it is added, so executeBatch can forward the driver's batch
     * unchanged.
     */
    public void addBatch(String sql) throws SQLException {
        stmt.addBatch(toLocal(sql));
    }

    public void clearBatch() throws SQLException {
        stmt.clearBatch();
    }

    public int[] executeBatch() throws SQLException {
        return stmt.executeBatch();
    }

    public Connection getConnection() throws SQLException {
        return stmt.getConnection();
    }

    public boolean getMoreResults(int current) throws SQLException {
        return stmt.getMoreResults(current);
    }

    /**
     * Not wrapped, unlike getResultSet, so getString on generated keys returns the driver's
     * strings.
     */
    public ResultSet getGeneratedKeys() throws SQLException {
        return stmt.getGeneratedKeys();
    }

    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        return stmt.executeUpdate(toLocal(sql),autoGeneratedKeys);
    }

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        return stmt.executeUpdate(toLocal(sql),columnIndexes);
    }

    /**
     * Only sql goes through toLocal; the column names are passed unconverted.
     */
    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        return stmt.executeUpdate(toLocal(sql),columnNames);
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        return stmt.execute(toLocal(sql),autoGeneratedKeys);
    }

    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        return stmt.execute(toLocal(sql),columnIndexes);
    }

    public boolean execute(String sql, String[] columnNames) throws SQLException {
        return stmt.execute(toLocal(sql),columnNames);
    }

    public int getResultSetHoldability() throws SQLException {
        return stmt.getResultSetHoldability();
    }

    public boolean isClosed() throws SQLException {
        return stmt.isClosed();
    }

    public void setPoolable(boolean poolable) throws SQLException {
        stmt.setPoolable(poolable);
    }

    public boolean isPoolable() throws SQLException {
        return stmt.isPoolable();
    }

    public void closeOnCompletion() throws SQLException {
        stmt.closeOnCompletion();
    }

    public boolean isCloseOnCompletion() throws SQLException {
        return stmt.isCloseOnCompletion();
    }

    /**
     * Delegates to the driver statement alone; this wrapper itself is never offered as the
     * unwrapped object, and isWrapperFor answers for the driver only.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return stmt.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return stmt.isWrapperFor(iface);
    }
}
