/*
 * Tests DbSequenceMan's counters in three forms: the shared instance loaded from the shipped file,
 * an instance built from given start values, and an instance seeded by SQL run on a connection.
 * Each property maps a sequence name either to a start value or to a query whose result is the
 * start.
 */
package org.eldanex.util.dbaccess;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * DbSequenceMan is one instance per JVM: it is created here from the shipped file, and each test
 * reads only the counters it sets or, for "user", that only it reads.
 */
public class DbSequenceManTest {

    @BeforeClass
    public static void loadShippedFile() throws Exception {
        DbSequenceMan.getInstance();
    }

    @Test
    public void countsOnFromTheStartValues() throws Exception {
        DbSequenceMan seq = DbSequenceMan.getInstance();
        // Counting from the shipped file's start value, successive calls are expected to give 1001
        // and then 1002.
        assertEquals(1001, seq.nextID("user"));
        assertEquals(1002, seq.nextID("user"));
        Properties props = new Properties();
        props.setProperty("user", "5");
        // With a start value of 5 the first id is 6, so the start counts as the last id already
        // used.
        assertEquals(6, DbSequenceMan.getInstance(props).nextID("user"));
    }

    @Test
    public void seedsFromTheDatabase() throws Exception {
        Connection conn = DbAccess.connect();
        conn.createStatement().execute("create table seq_t(id int)");
        conn.createStatement().executeUpdate("insert into seq_t values(41)");
        Properties props = new Properties();
        props.setProperty("seeded", "select max(id) from seq_t");
        props.setProperty("negative", "select -7");
        DbSequenceMan seq = DbSequenceMan.getInstance(props, conn);
        // The query returns 41, taken as the last id used, so the next id is 42; the seed -7 is
        // expected to give 1, as though it were 0.
        assertEquals(42, seq.nextID("seeded"));
        assertEquals(1, seq.nextID("negative"));
        conn.close();
    }

    @Test(expected = DbaException.class)
    public void unknownNameFails() throws Exception {
        DbSequenceMan.getInstance().nextID("nosuch");
    }
}
