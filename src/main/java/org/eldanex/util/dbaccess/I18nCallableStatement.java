/*
 * Adapts a driver CallableStatement so that string traffic crosses a charset boundary. Values put
 * in through setString pass through toLocal before they reach the driver, and OUT values read with
 * getString pass through toUnicode on the way back. Index-based setString, executeQuery and the
 * SQL-text methods come from I18nPreparedStatement and I18nStatement, which hold the same driver
 * object, so all three layers share its parameters, results and open or closed state. Every other
 * CallableStatement method is a one-line forward with no conversion, so getNString, setNString,
 * getObject, streams and LOBs carry text exactly as the driver gives or takes it.
 */
package org.eldanex.util.dbaccess;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * CallableStatement wrapper: values given to setString are converted to the database charset and
 * strings read with getString are converted back. All other calls go straight to the wrapped
 * statement.
 */
public class I18nCallableStatement extends I18nPreparedStatement implements CallableStatement {
    /**
     * The same object as the references held by both superclasses, typed as CallableStatement so
     * that OUT-parameter and named-parameter calls can be forwarded without casts. It is assigned
     * only in the constructor.
     */
    private CallableStatement cstmt = null;

    /**
     * Passes the statement up so the inherited layers forward to it too. The charset is stored by
     * I18nStatement and is not checked here, so an UnsupportedEncodingException from DbAccess
     * first surfaces as an SQLException from the first setString or getString that converts.
     */
    public I18nCallableStatement(CallableStatement cstmt,String charset) {
        super(cstmt,charset);
        this.cstmt = cstmt;
    }

    /**
     * JDBC requires OUT parameters to be registered before execution, and the wrapper adds no
     * bookkeeping of its own. A typical sequence: setString(1, v) sends toLocal(v), then
     * registerOutParameter(2, Types.VARCHAR), then execute(), and finally getString(2) returns the
     * driver value passed through toUnicode.
     */
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        cstmt.registerOutParameter(parameterIndex,sqlType);
    }

    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        cstmt.registerOutParameter(parameterIndex,sqlType,scale);
    }

    /**
     * Reports on the last get call made on cstmt. getString reads from the driver first and
     * converts afterwards, so wasNull after getString still tells whether the OUT value was SQL
     * NULL.
     */
    public boolean wasNull() throws SQLException {
        return cstmt.wasNull();
    }

    /**
     * Reads the raw OUT value from the driver and converts it with toUnicode. Whatever the driver
     * returns, including null, goes to DbAccess.convert2Unicode, so null handling is decided
     * there.
     */
    public String getString(int parameterIndex) throws SQLException {
        return toUnicode(cstmt.getString(parameterIndex));
    }

    public boolean getBoolean(int parameterIndex) throws SQLException {
        return cstmt.getBoolean(parameterIndex);
    }

    public byte getByte(int parameterIndex) throws SQLException {
        return cstmt.getByte(parameterIndex);
    }

    public short getShort(int parameterIndex) throws SQLException {
        return cstmt.getShort(parameterIndex);
    }

    public int getInt(int parameterIndex) throws SQLException {
        return cstmt.getInt(parameterIndex);
    }

    public long getLong(int parameterIndex) throws SQLException {
        return cstmt.getLong(parameterIndex);
    }

    public float getFloat(int parameterIndex) throws SQLException {
        return cstmt.getFloat(parameterIndex);
    }

    public double getDouble(int parameterIndex) throws SQLException {
        return cstmt.getDouble(parameterIndex);
    }

    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        return cstmt.getBigDecimal(parameterIndex,scale);
    }

    public byte[] getBytes(int parameterIndex) throws SQLException {
        return cstmt.getBytes(parameterIndex);
    }

    public Date getDate(int parameterIndex) throws SQLException {
        return cstmt.getDate(parameterIndex);
    }

    public Time getTime(int parameterIndex) throws SQLException {
        return cstmt.getTime(parameterIndex);
    }

    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        return cstmt.getTimestamp(parameterIndex);
    }

    /**
     * Returns the driver's object unchanged. A character OUT parameter read through getObject
     * therefore skips toUnicode, unlike the same index read with getString.
     */
    public Object getObject(int parameterIndex) throws SQLException {
        return cstmt.getObject(parameterIndex);
    }

    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        return cstmt.getBigDecimal(parameterIndex);
    }

    public Object getObject(int parameterIndex, Map<String,Class<?>> map) throws SQLException {
        return cstmt.getObject(parameterIndex,map);
    }

    public Ref getRef(int parameterIndex) throws SQLException {
        return cstmt.getRef(parameterIndex);
    }

    public Blob getBlob(int parameterIndex) throws SQLException {
        return cstmt.getBlob(parameterIndex);
    }

    /**
     * CLOB contents are not converted, so text read from the returned Clob is in the driver's
     * form.
     */
    public Clob getClob(int parameterIndex) throws SQLException {
        return cstmt.getClob(parameterIndex);
    }

    public Array getArray(int parameterIndex) throws SQLException {
        return cstmt.getArray(parameterIndex);
    }

    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        return cstmt.getDate(parameterIndex,cal);
    }

    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        return cstmt.getTime(parameterIndex,cal);
    }

    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
        return cstmt.getTimestamp(parameterIndex,cal);
    }

    /**
     * The typeName form is for user-defined and REF OUT types. The type name is passed to the
     * driver without conversion.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        cstmt.registerOutParameter(parameterIndex,sqlType,typeName);
    }

    /**
     * Name-addressed registrations. The parameterName string is passed unconverted, unlike the SQL
     * text that the I18nStatement methods run through toLocal.
     */
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        cstmt.registerOutParameter(parameterName,sqlType);
    }

    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        cstmt.registerOutParameter(parameterName,sqlType,scale);
    }

    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        cstmt.registerOutParameter(parameterName,sqlType,typeName);
    }

    public URL getURL(int parameterIndex) throws SQLException {
        return cstmt.getURL(parameterIndex);
    }

    public void setURL(String parameterName, URL val) throws SQLException {
        cstmt.setURL(parameterName,val);
    }

    /**
     * NULL needs no charset handling, so setNull is forwarded for string parameters as well.
     */
    public void setNull(String parameterName, int sqlType) throws SQLException {
        cstmt.setNull(parameterName,sqlType);
    }

    public void setBoolean(String parameterName, boolean x) throws SQLException {
        cstmt.setBoolean(parameterName,x);
    }

    public void setByte(String parameterName, byte x) throws SQLException {
        cstmt.setByte(parameterName,x);
    }

    public void setShort(String parameterName, short x) throws SQLException {
        cstmt.setShort(parameterName,x);
    }

    public void setInt(String parameterName, int x) throws SQLException {
        cstmt.setInt(parameterName,x);
    }

    public void setLong(String parameterName, long x) throws SQLException {
        cstmt.setLong(parameterName,x);
    }

    public void setFloat(String parameterName, float x) throws SQLException {
        cstmt.setFloat(parameterName,x);
    }

    public void setDouble(String parameterName, double x) throws SQLException {
        cstmt.setDouble(parameterName,x);
    }

    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
        cstmt.setBigDecimal(parameterName,x);
    }

    /**
     * Named counterpart of I18nPreparedStatement.setString. Only the value goes through toLocal;
     * the parameter name is passed as is. If the conversion fails, the SQLException is thrown
     * before the driver is called, so the parameter keeps its previous value.
     */
    public void setString(String parameterName, String x) throws SQLException {
        cstmt.setString(parameterName,toLocal(x));
    }

    public void setBytes(String parameterName, byte[] x) throws SQLException {
        cstmt.setBytes(parameterName,x);
    }

    public void setDate(String parameterName, Date x) throws SQLException {
        cstmt.setDate(parameterName,x);
    }

    public void setTime(String parameterName, Time x) throws SQLException {
        cstmt.setTime(parameterName,x);
    }

    public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
        cstmt.setTimestamp(parameterName,x);
    }

    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
        cstmt.setAsciiStream(parameterName,x,length);
    }

    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
        cstmt.setBinaryStream(parameterName,x,length);
    }

    /**
     * A String passed through any setObject overload bypasses toLocal; only setString converts.
     */
    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
        cstmt.setObject(parameterName,x,targetSqlType,scale);
    }

    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        cstmt.setObject(parameterName,x,targetSqlType);
    }

    public void setObject(String parameterName, Object x) throws SQLException {
        cstmt.setObject(parameterName,x);
    }

    /**
     * The Reader's text goes to the driver unconverted, whichever length overload is used.
     */
    public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
        cstmt.setCharacterStream(parameterName,reader,length);
    }

    public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
        cstmt.setDate(parameterName,x,cal);
    }

    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
        cstmt.setTime(parameterName,x,cal);
    }

    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
        cstmt.setTimestamp(parameterName,x,cal);
    }

    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        cstmt.setNull(parameterName,sqlType,typeName);
    }

    /**
     * Same conversion as getString(int), addressed by name. Both go through toUnicode, so reading
     * one OUT value by index or by name yields the same string.
     */
    public String getString(String parameterName) throws SQLException {
        return toUnicode(cstmt.getString(parameterName));
    }

    public boolean getBoolean(String parameterName) throws SQLException {
        return cstmt.getBoolean(parameterName);
    }

    public byte getByte(String parameterName) throws SQLException {
        return cstmt.getByte(parameterName);
    }

    public short getShort(String parameterName) throws SQLException {
        return cstmt.getShort(parameterName);
    }

    public int getInt(String parameterName) throws SQLException {
        return cstmt.getInt(parameterName);
    }

    public long getLong(String parameterName) throws SQLException {
        return cstmt.getLong(parameterName);
    }

    public float getFloat(String parameterName) throws SQLException {
        return cstmt.getFloat(parameterName);
    }

    public double getDouble(String parameterName) throws SQLException {
        return cstmt.getDouble(parameterName);
    }

    public byte[] getBytes(String parameterName) throws SQLException {
        return cstmt.getBytes(parameterName);
    }

    public Date getDate(String parameterName) throws SQLException {
        return cstmt.getDate(parameterName);
    }

    public Time getTime(String parameterName) throws SQLException {
        return cstmt.getTime(parameterName);
    }

    public Timestamp getTimestamp(String parameterName) throws SQLException {
        return cstmt.getTimestamp(parameterName);
    }

    /**
     * Like getObject(int), the value is returned without toUnicode even when the driver produces a
     * String.
     */
    public Object getObject(String parameterName) throws SQLException {
        return cstmt.getObject(parameterName);
    }

    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        return cstmt.getBigDecimal(parameterName);
    }

    public Object getObject(String parameterName, Map<String,Class<?>> map) throws SQLException {
        return cstmt.getObject(parameterName,map);
    }

    public Ref getRef(String parameterName) throws SQLException {
        return cstmt.getRef(parameterName);
    }

    public Blob getBlob(String parameterName) throws SQLException {
        return cstmt.getBlob(parameterName);
    }

    public Clob getClob(String parameterName) throws SQLException {
        return cstmt.getClob(parameterName);
    }

    public Array getArray(String parameterName) throws SQLException {
        return cstmt.getArray(parameterName);
    }

    public Date getDate(String parameterName, Calendar cal) throws SQLException {
        return cstmt.getDate(parameterName,cal);
    }

    public Time getTime(String parameterName, Calendar cal) throws SQLException {
        return cstmt.getTime(parameterName,cal);
    }

    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
        return cstmt.getTimestamp(parameterName,cal);
    }

    public URL getURL(String parameterName) throws SQLException {
        return cstmt.getURL(parameterName);
    }

    public RowId getRowId(int parameterIndex) throws SQLException {
        return cstmt.getRowId(parameterIndex);
    }

    public RowId getRowId(String parameterName) throws SQLException {
        return cstmt.getRowId(parameterName);
    }

    public void setRowId(String parameterName, RowId x) throws SQLException {
        cstmt.setRowId(parameterName,x);
    }

    /**
     * National-character values are forwarded without toLocal, unlike setString, so the two
     * setters hand the driver different text for the same input whenever the conversion changes
     * it.
     */
    public void setNString(String parameterName, String value) throws SQLException {
        cstmt.setNString(parameterName,value);
    }

    public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
        cstmt.setNCharacterStream(parameterName,value,length);
    }

    public void setNClob(String parameterName, NClob value) throws SQLException {
        cstmt.setNClob(parameterName,value);
    }

    public void setClob(String parameterName, Reader reader, long length) throws SQLException {
        cstmt.setClob(parameterName,reader,length);
    }

    public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
        cstmt.setBlob(parameterName,inputStream,length);
    }

    public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
        cstmt.setNClob(parameterName,reader,length);
    }

    public NClob getNClob(int parameterIndex) throws SQLException {
        return cstmt.getNClob(parameterIndex);
    }

    public NClob getNClob(String parameterName) throws SQLException {
        return cstmt.getNClob(parameterName);
    }

    public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
        cstmt.setSQLXML(parameterName,xmlObject);
    }

    public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        return cstmt.getSQLXML(parameterIndex);
    }

    public SQLXML getSQLXML(String parameterName) throws SQLException {
        return cstmt.getSQLXML(parameterName);
    }

    /**
     * Returned exactly as the driver reads it; only the getString methods apply toUnicode.
     */
    public String getNString(int parameterIndex) throws SQLException {
        return cstmt.getNString(parameterIndex);
    }

    public String getNString(String parameterName) throws SQLException {
        return cstmt.getNString(parameterName);
    }

    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        return cstmt.getNCharacterStream(parameterIndex);
    }

    public Reader getNCharacterStream(String parameterName) throws SQLException {
        return cstmt.getNCharacterStream(parameterName);
    }

    /**
     * The Reader is the driver's own, so characters read from it are not converted.
     */
    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        return cstmt.getCharacterStream(parameterIndex);
    }

    public Reader getCharacterStream(String parameterName) throws SQLException {
        return cstmt.getCharacterStream(parameterName);
    }

    public void setBlob(String parameterName, Blob x) throws SQLException {
        cstmt.setBlob(parameterName,x);
    }

    public void setClob(String parameterName, Clob x) throws SQLException {
        cstmt.setClob(parameterName,x);
    }

    /**
     * The long-length stream overloads mirror the int-length ones above, and each forwards its
     * length untouched.
     */
    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
        cstmt.setAsciiStream(parameterName,x,length);
    }

    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
        cstmt.setBinaryStream(parameterName,x,length);
    }

    public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
        cstmt.setCharacterStream(parameterName,reader,length);
    }

    /**
     * The no-length variants leave the driver to read the stream to its end, as JDBC specifies.
     */
    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        cstmt.setAsciiStream(parameterName,x);
    }

    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        cstmt.setBinaryStream(parameterName,x);
    }

    public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
        cstmt.setCharacterStream(parameterName,reader);
    }

    public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
        cstmt.setNCharacterStream(parameterName,value);
    }

    public void setClob(String parameterName, Reader reader) throws SQLException {
        cstmt.setClob(parameterName,reader);
    }

    public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
        cstmt.setBlob(parameterName,inputStream);
    }

    public void setNClob(String parameterName, Reader reader) throws SQLException {
        cstmt.setNClob(parameterName,reader);
    }

    /**
     * The typed getObject returns the driver's result unconverted, even when type is String.class.
     */
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        return cstmt.getObject(parameterIndex,type);
    }

    /**
     * Name-addressed form of the typed getObject, also without conversion.
     */
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        return cstmt.getObject(parameterName,type);
    }
}
