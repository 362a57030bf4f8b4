/*
 * Hands out JDBC connections using settings from the classpath file dbaccess.properties, which is
 * loaded into a shared static Properties under a lock and can be reloaded on demand. The
 * no-argument connect reads the provider and datasource name from that file and dispatches to
 * either a JNDI lookup under java:comp/env or PoolMan.findDataSource. Both paths turn lookup and
 * connection failures into DbaException. close releases the JDBC resources it is given, and the
 * protected converters re-decode strings through ISO8859-1 for subclasses.
 */
package org.eldanex.util.dbaccess;

import com.codestudio.sql.PoolMan;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * <p>Description: db access facade</p>
 */
public abstract class DbAccess {
    /**
     * Keys looked up in dbaccess.properties; the no-argument connect needs both provider and
     * datasource to be non-empty.
     */
    public static final String DB_PROVIDER="dbaccess.provider";
    public static final String DB_DATASOURCE="dbaccess.datasource";
    public static final String DB_CHARSET="dbaccess.charset";

    /**
     * Provider values; the configured value is lower-cased before comparison, so "Container" or
     * "POOLMAN" also match.
     */
    public static final String DB_PROVIDER_POOLMAN = "poolman";
    public static final String DB_PROVIDER_CONTAINER = "container";

    // Option
    protected static final String OPTION_CHARSET = "UTF-8";

    public static final String CONFIG_FILENAME = "/dbaccess.properties";
    /**
     * Single-byte charset used as the intermediate form in both converters; an encoding argument
     * equal to this exact string makes them return the value unchanged.
     */
    private static final String DEFAULT_CHARSET = "ISO8859-1";
    /**
     * Monitor shared by connect and reload, so the Properties object is created and filled by one
     * thread at a time.
     */
    private static Object lock = new Object();
    private static Properties prop = null;

    public DbAccess() {
    }

    public static Connection connect() throws DbaException {
        // The null check is done under the lock, so only the first caller loads the file.
        synchronized(lock) {
            if(prop==null) {
                try {
                    reload();
                }catch(IOException e) {
                    throw new DbaException("Not found the config file!",e);
                }
            }
        }

        // prop is non-null here because the block above either loaded it or threw.
        String provider = (String)prop.get(DB_PROVIDER);
        String ds = (String)prop.get(DB_DATASOURCE);
        if(provider==null || provider.equals("")) {
            throw new DbaException("Not found the datasource provider in properties file!");
        }
        if(ds==null || ds.equals("")) {
            throw new DbaException("Not found the datasource name in properties file!");
        }

        Connection conn = null;
        // A provider string that matches neither branch gets null back rather than an exception.
        if(provider.toLowerCase().equals(DB_PROVIDER_CONTAINER)) {
            conn = connect2Container(ds);
        }else if(provider.toLowerCase().equals(DB_PROVIDER_POOLMAN)) {
            conn = connect2Poolman(ds);
        }

        return conn;
    }

  public static Connection connect(String ds) throws DbaException {

    synchronized(lock) {
        if(prop==null) {
            try {
                reload();
            }catch(IOException e) {
                throw new DbaException("Not found the config file!",e);
            }
        }
    }

    // Only the provider comes from the file; the caller's datasource name replaces the configured
    // one.
    String provider = (String)prop.get(DB_PROVIDER);
    return connect(provider,ds);

  }

    /**
     * Reads no properties file, so it can be called before any config is loaded; an unrecognised
     * provider yields null.
     */
    public static Connection connect(String provider, String ds) throws DbaException {

        Connection conn = null;
        if(provider.toLowerCase().equals(DB_PROVIDER_CONTAINER)) {
            conn = connect2Container(ds);
        }else if(provider.toLowerCase().equals(DB_PROVIDER_POOLMAN)) {
            conn = connect2Poolman(ds);
        }

        return conn;
    }

    private static Connection connect2Container(String dsName) throws DbaException {
        Connection conn = null;
        DataSource source = null;

        // get DataSource object from JNDI
        try {
            // Names are resolved relative to the component environment context, so dsName is given
            // without the java:comp/env prefix, for example jdbc/Orders.
            Context ctx = (Context)(new InitialContext().lookup("java:comp/env"));
            source = (DataSource)ctx.lookup(dsName);
        }catch(NamingException ne) {
            throw new DbaException("Sorry, you must setup JNDI DataSource!");
        }


        if(source==null) {
            throw new DbaException("Sorry, you must setup JNDI DataSource!");
        }

        // get Connection from DataSource object
        try {
            conn = source.getConnection();
        }catch(SQLException e) {
            throw new DbaException("Sorry, Cannot get database connection!",e);
        }

        if(conn==null) {
            throw new DbaException("Sorry, Cannot get database connection!");
        }

        return conn;
    }

    private static Connection connect2Poolman(String dsName) throws DbaException {
        Connection conn = null;
        DataSource source = null;

        // get DataSource object from PoolMan
        try {
            // Any exception from the pool lookup, not only naming errors, is mapped to the same
            // DbaException.
            source = PoolMan.findDataSource(dsName);
        }catch(Exception ne) {
            throw new DbaException("Sorry, you must setup JNDI DataSource!");
        }


        if(source==null) {
            throw new DbaException("Sorry, you must setup JNDI DataSource!");
        }

        // get Connection from DataSource object
        try {
            conn = source.getConnection();
        }catch(SQLException e) {
            throw new DbaException("Sorry, Cannot get database connection!",e);
        }

        if(conn==null) {
            throw new DbaException("Sorry, Cannot get database connection!");
        }

        return conn;
    }

    /**
     * Each resource is closed in its own try block, so a failure on one is printed and the later
     * ones are still closed. The result set goes first, then the statements, with the connection
     * last. Any argument may be null, and an already closed connection is skipped.
     */
    public static void close(ResultSet rs,
                             Statement stmt,
                             PreparedStatement pstmt,
                             Connection conn) {
        try{
            if(rs!=null) rs.close();
        }catch(Exception e) {e.printStackTrace();}
        try{
            if(stmt!=null) stmt.close();
        }catch(Exception e) {e.printStackTrace();}
        try{
            if(pstmt!=null) pstmt.close();
        }catch(Exception e) {e.printStackTrace();}
        try{
            if(conn!=null && !conn.isClosed()) conn.close();
        }catch(Exception e) {e.printStackTrace();}
    }

  public static void reload() throws IOException {
    synchronized(lock) {
        // Reusing and clearing the same object drops keys that were removed from the file, while
        // the static reference stays the same.
        if(prop==null) prop = new Properties();
        else prop.clear();

        // The leading slash makes the name resolve from the classpath root rather than from this
        // class's package.
        InputStream is = DbAccess.class.getResourceAsStream(CONFIG_FILENAME);
        prop.load(is);
        is.close();
    }
  }

    // 多语言支持

    /**
     * 将从数据库读入的内容转换为Unicode
     * @param value String 数据库中读入的数据
     * @param encoding String
     * @throws UnsupportedEncodingException
     * @return String
     */
    protected static String convert2Unicode(String value,String encoding)
        throws UnsupportedEncodingException {
        // getBytes with ISO8859-1 maps each char in the range 0-255 to one byte, recovering raw
        // bytes that were decoded as single-byte text, and then decodes them with the real
        // encoding. Example: UTF-8 bytes C3 A9 read as ISO8859-1 give the two chars Ã©, and this
        // returns é.
        if (value == null || value.equals("") || DEFAULT_CHARSET.equals(encoding)) {
            return value;
        } else {
            return new String(value.getBytes(DEFAULT_CHARSET),encoding);
        }
    }

    /**
     * 将Unicode转换为数据库的内容格式
     * @param value String 待写入数据库的数据
     * @param encoding String
     * @throws UnsupportedEncodingException
     * @return String
     */
    protected static String convert2Local(String value,String encoding)
        throws UnsupportedEncodingException {
        // Reverse of convert2Unicode: é encoded as UTF-8 gives bytes C3 A9, which are returned as
        // the two-char ISO8859-1 string Ã©. Null, empty and ISO8859-1 pass through.
        if (value == null || value.equals("") || DEFAULT_CHARSET.equals(encoding)) {
            return value;
        } else {
            return new String(value.getBytes(encoding),DEFAULT_CHARSET);
        }
    }
}
