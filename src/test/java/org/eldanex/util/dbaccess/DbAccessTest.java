/*
 * Tests DbAccess against in-memory H2 databases. It connects through the default pool, through a
 * JNDI name bound while the test runs, by a provider name, and after reload, and checks the
 * failures for names that cannot be resolved. The tests expect the configuration to point at the
 * in-memory database named eldanex.
 */
package org.eldanex.util.dbaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

public class DbAccessTest {

    @Test
    public void connectsThroughTheConfiguredPoolmanPool() throws Exception {
        Connection conn = DbAccess.connect();
        Statement stmt = conn.createStatement();
        stmt.execute("create table dba_t(id int, name varchar(20))");
        stmt.executeUpdate("insert into dba_t values(1,'one')");
        ResultSet rs = stmt.executeQuery("select name from dba_t where id=1");
        assertTrue(rs.next());
        assertEquals("one", rs.getString(1));
        // Expects close to close the connection it is given and to accept null for any of its four
        // arguments.
        DbAccess.close(rs, stmt, null, conn);
        assertTrue(conn.isClosed());
        DbAccess.close(null, null, null, null);
    }

    @Test
    public void connectsThroughTheContainerJndiAndTheFileProvider() throws Exception {
        JdbcDataSource ds = new JdbcDataSource();
        ds.setURL("jdbc:h2:mem:jndi;DB_CLOSE_DELAY=-1");
        // Binds the data source under java:comp/env/jdbc/app, the name later passed as jdbc/app
        // with the Container provider; this needs a JNDI initial context to be available to the
        // tests.
        Context env = ((Context) new InitialContext().lookup("java:comp")).createSubcontext("env");
        env.createSubcontext("jdbc").bind("app", ds);

        Connection conn = DbAccess.connect("Container", "jdbc/app");
        // DB_CLOSE_DELAY=-1 keeps the named memory database alive between connections, and the
        // test expects the metadata URL to leave that setting out.
        assertEquals("jdbc:h2:mem:jndi", conn.getMetaData().getURL());
        conn.close();
        conn = DbAccess.connect("eldanex");
        assertTrue(conn.getMetaData().getURL().startsWith("jdbc:h2:mem:eldanex"));
        conn.close();
    }

    @Test
    public void reloadRereadsTheFile() throws Exception {
        DbAccess.reload();
        Connection conn = DbAccess.connect();
        assertTrue(conn.getMetaData().getURL().startsWith("jdbc:h2:mem:eldanex"));
        conn.close();
    }

    @Test
    public void unknownNamesFailAndAnUnknownProviderGivesNull() throws Exception {
        try {
            DbAccess.connect("poolman", "nosuchpool");
            fail("unknown PoolMan pool");
        } catch (DbaException e) {
        }
        try {
            DbAccess.connect("container", "jdbc/nosuch");
            fail("name not bound in JNDI");
        } catch (DbaException e) {
        }
        // An unknown provider name is expected to give null rather than throw, unlike an unknown
        // pool or JNDI name.
        assertNull(DbAccess.connect("ldap", "eldanex"));
    }
}
