/*
 * Adapts a driver PreparedStatement so that string parameter values set by index pass through
 * toLocal before the driver sees them. The ResultSet from executeQuery is wrapped by the inherited
 * toUnicode, so its getString results come back converted. No method here takes SQL text, so no
 * SQL is converted at this level. After execute(), the inherited getResultSet still wraps the
 * result, because I18nStatement holds the same driver object. All other methods forward to the
 * driver unchanged.
 */
package org.eldanex.util.dbaccess;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * PreparedStatement wrapper: values given to setString are converted to the database charset, and
 * the result set of executeQuery converts its strings back. All other calls go straight to the
 * wrapped statement.
 */
public class I18nPreparedStatement extends I18nStatement implements PreparedStatement {
    /**
     * The same driver object as I18nStatement's stmt, kept under the PreparedStatement type so
     * that parameter setters can be forwarded without casts.
     */
    private PreparedStatement pstmt = null;

    /**
     * Hands the statement and charset to I18nStatement, which owns the conversion state; this
     * class adds only the typed reference.
     */
    public I18nPreparedStatement(PreparedStatement pstmt,String charset) {
        super(pstmt,charset);
        this.pstmt = pstmt;
    }

    /**
     * Wraps the driver's result set so that each getString on it is converted with toUnicode.
     * Other getters, and getStatement on that result set, return the driver's own values.
     */
    public ResultSet executeQuery() throws SQLException {
        return toUnicode(pstmt.executeQuery());
    }

    /**
     * Returns only the driver's update count; with no text coming back, there is nothing to
     * convert.
     */
    public int executeUpdate() throws SQLException {
        return pstmt.executeUpdate();
    }

    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        pstmt.setNull(parameterIndex,sqlType);
    }

    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        pstmt.setBoolean(parameterIndex,x);
    }

    public void setByte(int parameterIndex, byte x) throws SQLException {
        pstmt.setByte(parameterIndex,x);
    }

    public void setShort(int parameterIndex, short x) throws SQLException {
        pstmt.setShort(parameterIndex,x);
    }

    public void setInt(int parameterIndex, int x) throws SQLException {
        pstmt.setInt(parameterIndex,x);
    }

    public void setLong(int parameterIndex, long x) throws SQLException {
        pstmt.setLong(parameterIndex,x);
    }

    public void setFloat(int parameterIndex, float x) throws SQLException {
        pstmt.setFloat(parameterIndex,x);
    }

    public void setDouble(int parameterIndex, double x) throws SQLException {
        pstmt.setDouble(parameterIndex,x);
    }

    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        pstmt.setBigDecimal(parameterIndex,x);
    }

    /**
     * The one converting setter here. For example, setString(2, name) gives the driver
     * toLocal(name) at index 2. If the conversion fails, the SQLException is thrown before the
     * driver is called, so index 2 keeps whatever value it had.
     */
    public void setString(int parameterIndex, String x) throws SQLException {
        pstmt.setString(parameterIndex,toLocal(x));
    }

    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        pstmt.setBytes(parameterIndex,x);
    }

    public void setDate(int parameterIndex, Date x) throws SQLException {
        pstmt.setDate(parameterIndex,x);
    }

    public void setTime(int parameterIndex, Time x) throws SQLException {
        pstmt.setTime(parameterIndex,x);
    }

    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        pstmt.setTimestamp(parameterIndex,x);
    }

    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        pstmt.setAsciiStream(parameterIndex,x,length);
    }

    /**
     * The stream's bytes reach the driver as given; no charset conversion is applied to them.
     */
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        pstmt.setUnicodeStream(parameterIndex,x,length);
    }

    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        pstmt.setBinaryStream(parameterIndex,x,length);
    }

    /**
     * Clears the driver's parameters. The wrapper keeps no copy of the values that were set, so
     * nothing else needs resetting.
     */
    public void clearParameters() throws SQLException {
        pstmt.clearParameters();
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        pstmt.setObject(parameterIndex,x,targetSqlType);
    }

    /**
     * A String given to setObject is not passed through toLocal; only setString converts.
     */
    public void setObject(int parameterIndex, Object x) throws SQLException {
        pstmt.setObject(parameterIndex,x);
    }

    /**
     * Forwarded unchanged. Any result it produces is reached through the inherited getResultSet,
     * which wraps it with toUnicode.
     */
    public boolean execute() throws SQLException {
        return pstmt.execute();
    }

    /**
     * Adds the current parameter set, whose strings are already converted, to the driver's batch.
     * executeBatch comes from I18nStatement.
     */
    public void addBatch() throws SQLException {
        pstmt.addBatch();
    }

    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        pstmt.setCharacterStream(parameterIndex,reader,length);
    }

    public void setRef(int parameterIndex, Ref x) throws SQLException {
        pstmt.setRef(parameterIndex,x);
    }

    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        pstmt.setBlob(parameterIndex,x);
    }

    public void setClob(int parameterIndex, Clob x) throws SQLException {
        pstmt.setClob(parameterIndex,x);
    }

    public void setArray(int parameterIndex, Array x) throws SQLException {
        pstmt.setArray(parameterIndex,x);
    }

    /**
     * The column names and labels in this metadata are the driver's and are not converted.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        return pstmt.getMetaData();
    }

    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        pstmt.setDate(parameterIndex,x,cal);
    }

    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        pstmt.setTime(parameterIndex,x,cal);
    }

    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        pstmt.setTimestamp(parameterIndex,x,cal);
    }

    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        pstmt.setNull(parameterIndex,sqlType,typeName);
    }

    public void setURL(int parameterIndex, URL x) throws SQLException {
        pstmt.setURL(parameterIndex,x);
    }

    public ParameterMetaData getParameterMetaData() throws SQLException {
        return pstmt.getParameterMetaData();
    }

    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        pstmt.setRowId(parameterIndex,x);
    }

    /**
     * Forwarded without toLocal, unlike setString(int, String).
     */
    public void setNString(int parameterIndex, String value) throws SQLException {
        pstmt.setNString(parameterIndex,value);
    }

    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        pstmt.setNCharacterStream(parameterIndex,value,length);
    }

    public void setNClob(int parameterIndex, NClob value) throws SQLException {
        pstmt.setNClob(parameterIndex,value);
    }

    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        pstmt.setClob(parameterIndex,reader,length);
    }

    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        pstmt.setBlob(parameterIndex,inputStream,length);
    }

    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        pstmt.setNClob(parameterIndex,reader,length);
    }

    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
        pstmt.setSQLXML(parameterIndex,xmlObject);
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        pstmt.setObject(parameterIndex,x,targetSqlType,scaleOrLength);
    }

    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        pstmt.setAsciiStream(parameterIndex,x,length);
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        pstmt.setBinaryStream(parameterIndex,x,length);
    }

    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        pstmt.setCharacterStream(parameterIndex,reader,length);
    }

    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        pstmt.setAsciiStream(parameterIndex,x);
    }

    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        pstmt.setBinaryStream(parameterIndex,x);
    }

    /**
     * Reader text goes to the driver as is, in this overload as in the length-taking ones.
     */
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        pstmt.setCharacterStream(parameterIndex,reader);
    }

    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        pstmt.setNCharacterStream(parameterIndex,value);
    }

    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        pstmt.setClob(parameterIndex,reader);
    }

    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        pstmt.setBlob(parameterIndex,inputStream);
    }

    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        pstmt.setNClob(parameterIndex,reader);
    }
}
