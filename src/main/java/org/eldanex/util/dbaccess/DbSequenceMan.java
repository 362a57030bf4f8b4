/*
 * Keeps one process-wide set of named integer counters and hands out increasing IDs from them.
 * Starting values come either straight from sequence.properties (name=number) or, when a
 * Connection is supplied, from running each property value as a SQL query and taking the first
 * column of its first row. The getInstance overloads create the single instance under initLock.
 * The no-argument and Connection forms load the file only on first creation, while the Properties
 * forms also re-seed counters on an existing instance. nextID increments the named counter and
 * returns the new value.
 */
package org.eldanex.util.dbaccess;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.eldanex.util.Sequence;

/**
 * Description:  Sequence Generator, Manager
 */
public class DbSequenceMan implements Sequence {
    private final static String PROPS_FILE = "/sequence.properties";
    private Logger log;
    private static volatile DbSequenceMan sequence = null;
    private static Object initLock = new Object();
    /**
     * Maps sequence name to Counter. It is a Hashtable, so update running alongside nextID is
     * synchronized.
     */
    private Map sequences;

    /*
     * Initializes the List of sequences.
     */
    private DbSequenceMan(Properties props) {
        log = Logger.getLogger(DbSequenceMan.class.getName());
        sequences = new Hashtable();
        update(props);
    }

    /*
     * Initializes the List of sequences.
     */
    private DbSequenceMan(Properties props,Connection conn) throws DbaException {
        log = Logger.getLogger(DbSequenceMan.class.getName());
        sequences = new Hashtable();
        update(props,conn);
    }

    /*
     * Creates a counter for each sequence named in the properties,
     * starting at the value given for it.
     */
    private void update(Properties props) {
        Enumeration e = props.propertyNames();
        while (e.hasMoreElements()) {
            String name = (String) e.nextElement();
            String value = (String) props.get(name);
            // Integer.parseInt throws an unwrapped NumberFormatException for a non-numeric value.
            // A value of 10 makes the first nextID return 11, because Counter increments before
            // returning.
            Counter counter = new Counter(Integer.parseInt(value));
            // put replaces any existing counter of that name, so a refresh resets it; names absent
            // from props keep their old counters.
            sequences.put(name, counter);
        }
    }

    /*
     * Creates a counter for each sequence named in the properties,
     * starting at the value returned by the sequence's query (at least 0).
     */
    private void update(Properties props,Connection conn) throws DbaException {
        try {
            Enumeration e = props.propertyNames();
            while (e.hasMoreElements()) {
                String name = (String) e.nextElement();
                // The property value is executed as a query, and only column 1 of the first row is
                // read.
                String sql = (String) props.get(name);
                PreparedStatement pstmt = conn.prepareStatement(sql);
                try {
                    ResultSet rs = pstmt.executeQuery();
                    // A query that returns no rows creates no counter, so a later nextID for that
                    // name throws DbaException.
                    if(rs.next()) {
                        int id = rs.getInt(1);
                        // Negative results are raised to 0. A result of 57 makes the next ID 58, a
                        // negative one makes it 1, and a SQL NULL reads as 0 through getInt.
                        Counter counter = new Counter(id<0?0:id);
                        sequences.put(name, counter);
                    }
                    rs.close();
                } finally {
                    pstmt.close();
                }
            }
        }catch(SQLException e) {
            throw new DbaException("error in updating sequence from database.",e);
        }

    }

    /*
     * returns Singleton sequence
     */
    public static DbSequenceMan getInstance() throws DbaException {
        // Double-checked creation on initLock. The field is volatile, so a reader outside the
        // block sees only a fully constructed instance.
        if (sequence == null) {
            synchronized (initLock) {
                if (sequence == null) {
                    // Load sequence.properties file
                    InputStream is = DbSequenceMan.class.getResourceAsStream(PROPS_FILE);

                    Properties props = new Properties();
                    try {
                        props.load(is);
                        is.close();
                    } catch (IOException e) {
                        throw new DbaException("error in updating sequence from properties file.",e);
                    }
                    // Delegates to the Properties overload while still holding initLock; the
                    // monitor is reentrant, so the nested synchronized block does not deadlock.
                    sequence = getInstance(props);
                }
            }
        }
        return sequence;
    }

    /*
     * returns Singleton sequence
     */
    public static DbSequenceMan getInstance(Connection conn) throws DbaException {
        if (sequence == null) {
            synchronized (initLock) {
                if (sequence == null) {
                    // Load sequence.properties file
                    InputStream is = DbSequenceMan.class.getResourceAsStream(PROPS_FILE);

                    Properties props = new Properties();
                    try {
                        props.load(is);
                        is.close();
                    } catch (IOException e) {
                        throw new DbaException("error in updating sequence from properties file.",e);
                    }
                    // Same nested call, but each property value is run as a query on conn, which
                    // this class does not close.
                    sequence = getInstance(props,conn);
                }
            }
        }
        return sequence;
    }

    /*
     * returns Singleton sequence
     */
    public static DbSequenceMan getInstance(Properties props) {
        // An existing instance is not simply returned: its counters are re-seeded from props.
        if (sequence == null) {
            synchronized (initLock) {
                if (sequence == null) {
                    sequence = new DbSequenceMan(props);
                } else {
                    sequence.update(props);
                }
            }
        } else {
            sequence.update(props);
        }
        return sequence;
    }

    /*
     * returns Singleton sequence
     */
    public static DbSequenceMan getInstance(Properties props,Connection conn) throws DbaException {
        if (sequence == null) {
            synchronized (initLock) {
                if (sequence == null) {
                    sequence = new DbSequenceMan(props,conn);
                } else {
                    sequence.update(props,conn);
                }
            }
        } else {
            sequence.update(props,conn);
        }
        return sequence;
    }

    /* (non-Javadoc)
     * @see org.eldanex.util.Sequence#nextID(java.lang.String)
     */
    public int nextID(String name) throws DbaException {
        try {
            // An unknown name gives null from the map, and the resulting NullPointerException is
            // wrapped in DbaException, as is any other failure.
            return ((Counter) sequences.get(name)).next();
        } catch (Exception e) {
            throw new DbaException(e);
        }
    }

    /**
     * Mutable holder for one sequence; count is the last ID issued.
     */
    private final class Counter {
        private int count;
        public Counter(int currentCount) {
            count = currentCount;
        }

        /**
         * Synchronized per counter, so concurrent callers on one name never get the same ID. The
         * value wraps to negative after Integer.MAX_VALUE.
         */
        public final synchronized int next() {
            return ++ count;
        }
    }
}
