/*
 * Tests I18nConnection, which wraps a connection and converts strings between Java text and the
 * form stored through the raw connection. Rows written through the wrapper, by prepared and by
 * plain statements, are read back both through the raw connection and through the wrapper. The
 * second test checks that ISO8859-1 as the charset leaves values unchanged.
 */
package org.eldanex.util.dbaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

public class I18nConnectionTest {
    /**
     * Mixes Chinese characters with a Latin-1 accented letter, so both multi-byte and single-byte
     * characters are checked.
     */
    private static final String TEXT = "中文é";

    private static String read(Connection conn, String sql) throws Exception {
        ResultSet rs = conn.createStatement().executeQuery(sql);
        assertTrue(rs.next());
        return rs.getString(1);
    }

    @Test
    public void convertsThroughPreparedAndPlainStatements() throws Exception {
        Connection conn = DbAccess.connect();
        Connection i18n = new I18nConnection(conn, "UTF-8");
        i18n.createStatement().execute("create table i18n_t(id int, name varchar(50))");
        PreparedStatement pstmt = i18n.prepareStatement("insert into i18n_t values(?,?)");
        pstmt.setInt(1, 1);
        pstmt.setString(2, TEXT);
        pstmt.executeUpdate();
        Statement stmt = i18n.createStatement();
        stmt.executeUpdate("insert into i18n_t values(2,'" + TEXT + "')");

        // Expected raw value: the UTF-8 bytes of TEXT read back one byte per char as ISO8859-1, so
        // its 3 characters become 3 + 3 + 2 = 8 chars.
        String spread = new String(TEXT.getBytes("UTF-8"), "ISO8859-1");
        assertEquals(spread, read(conn, "select name from i18n_t where id=1"));
        assertEquals(spread, read(conn, "select name from i18n_t where id=2"));
        // Reading through the wrapper must undo the conversion and return the original text.
        assertEquals(TEXT, read(i18n, "select name from i18n_t where id=2"));
        pstmt = i18n.prepareStatement("select name from i18n_t where id=?");
        pstmt.setInt(1, 1);
        ResultSet rs = pstmt.executeQuery();
        assertTrue(rs.next());
        assertEquals(TEXT, rs.getString("name"));
        // A plain statement's execute must also hand back a converting result set through
        // getResultSet.
        assertTrue(stmt.execute("select name from i18n_t where id=1"));
        rs = stmt.getResultSet();
        assertTrue(rs.next());
        assertEquals(TEXT, rs.getString(1));
        i18n.close();
    }

    @Test
    public void iso8859CharsetConvertsNothing() throws Exception {
        Connection conn = DbAccess.connect();
        Connection i18n = new I18nConnection(conn, "ISO8859-1");
        i18n.createStatement().execute("create table i18n_iso(name varchar(50))");
        PreparedStatement pstmt = i18n.prepareStatement("insert into i18n_iso values(?)");
        pstmt.setString(1, TEXT);
        pstmt.executeUpdate();
        // With ISO8859-1 the conversion maps each byte to itself, so raw and wrapped reads are
        // both expected to return TEXT.
        assertEquals(TEXT, read(conn, "select name from i18n_iso"));
        assertEquals(TEXT, read(i18n, "select name from i18n_iso"));
        i18n.close();
    }
}
