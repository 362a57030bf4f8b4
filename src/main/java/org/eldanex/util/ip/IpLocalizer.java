package org.eldanex.util.ip;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.eldanex.util.StringUtil;

/**
 * Static lookup over the bundled ip.dat table, loaded lazily on the first search. Each row of
 * iptable is an inclusive [start, end] range as longs, and the row with the same index in address
 * holds its two address fields.
 */
public abstract class IpLocalizer {

    // IP localize components version
    private static final int major = 1; // Main top version
    private static final int minor = 0; // Submain version
    private static final int revision = 1; // Revision version

    // IP database path
    private static final String IPDAT = "/ip.dat";

    // IP localization lock
    private static Object lock = new Object();

    // IP search table, The contents of ip.dat
    private static long[][] iptable = null;

    // Address dictionary
    private static String[][] address = null;

    // logger
    private static Logger logger = Logger.getLogger(IpLocalizer.class.getName());

    /**
     * IP localize components version
     * 
     * @return String version
     */
    public static String getVersion() {
        // Builds "major.minor.revision", for example "1.0.1".
        return major + "." + minor + "." + revision;
    }

    /**
     * Get the main version
     * 
     * @return int major
     */
    public static int getMajor() {
        return major;
    }

    /**
     * Get submain version
     * 
     * @return int minor version
     */
    public static int getMinor() {
        return minor;
    }

    /**
     * Obtain revised version
     * 
     * @return int revision
     */
    public static int getRevision() {
        return revision;
    }

    /**
     * Remote address ip.
     * 
     * @param request HttpServletRequest
     * @return String[] The address of, such as:["beijing","beijing"];
     */
    public static String[] search(HttpServletRequest request) {
        // Uses the direct peer address from the request, so the result is for whatever host opened
        // the connection.
        return search(IpUtil.ip2Long(request.getRemoteAddr()));
    }

    /**
     * By IP query
     * 
     * @param ip IP
     * @return String[] the address found for the IP, otherwise null
     */
    public static String[] search(String ip) {
        return search(IpUtil.ip2Long(ip));
    }

    /**
     * By IP query
     * 
     * @param ip long type of IP
     * @return String[] the address found for the IP, otherwise null
     */
    public static String[] search(long ip) {
        // Only the first call with empty tables pays the load cost. After a failed load both
        // tables are set, possibly empty, so init is not retried.
        if (iptable == null || address == null)
            init();

        // Null is returned when locate gives -1 or an index outside the address table.
        int op = locate(ip);
        String[] addr = null;
        if (op >= 0 && op < address.length)
            addr = address[op];
        return addr;
    }

    /**
     * IP library initialization, loading the database file in search table.
     */
    private static synchronized void init() {
        // Checked again inside the synchronized method so that threads which queued behind the
        // first loader do not reload the file.
        if (iptable == null || address == null) { // iptable and address is empty.
            ArrayList iptmp = new ArrayList(); // temporarily stores the IP segment
            ArrayList addtmp = new ArrayList(); // temporarily store the segment corresponding address

            try {

                // ip.dat initialization
                InputStream is = IpLocalizer.class.getResourceAsStream(IPDAT);

                // byte cache class
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Local temporary byte storage
                byte[] buffer = new byte[256];
                // length
                int len = 0;

                // ip.dat reading in to the cache
                while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                    baos.write(buffer, 0, len);
                }
                baos.close();
                is.close();

                // The resource is decoded as GBK, and each line is expected as
                // "startIp|endIp|field1|field2".
                String temp = new String(baos.toByteArray(), "GBK");
                String[] tmp = StringUtil.split(temp, "\n");

                for (int i = 0; i < tmp.length; i++) {
                    String[] data = StringUtil.split(tmp[i], "|");
                    // Lines with fewer than four fields, including a trailing empty line, are
                    // skipped, so indices in iptable and address stay paired.
                    if (data.length >= 4) { // joint only good data
                        // put segment into the table.
                        long[] iprange = new long[2];
                        iprange[0] = IpUtil.ip2Long(data[0]);
                        iprange[1] = IpUtil.ip2Long(data[1]);
                        iptmp.add(iprange);
                        // put the segment response address table
                        String[] datatmp = new String[2];
                        datatmp[0] = data[2];
                        datatmp[1] = data[3];
                        addtmp.add(datatmp);
                    }
                }
            } catch (Exception e) {
                // If reading fails partway, the rows parsed so far are still published below.
                logger.error("There was an error loading IP localization database.", e);
            }

            // Both tables are filled from lists of equal length, so index i in iptable always
            // matches index i in address.
            iptable = new long[iptmp.size()][2];
            address = new String[addtmp.size()][2];
            for (int i = 0; i < iptmp.size(); i++) {
                iptable[i] = (long[]) iptmp.get(i);
                address[i] = (String[]) addtmp.get(i);
            }

        }
    }

    /**
     * Through the IP query its corresponding index array.
     * 
     * @param ip IP querying
     * @return Index array, or -1 if no segment contains the IP
     */
    private static int locate(long ip) {

        // With an empty table, or an IP inside no range, this stays -1.
        int op = -1;
        long start = 0;
        long end = 0;
        // Begin searching for IP.
        for (int i = 0; i < iptable.length; i++) {
            // Both ends of a range are inclusive. When several ranges contain the IP, the
            // condition below decides which index wins.
            if (iptable[i][0] <= ip && iptable[i][1] >= ip) {
                // If start and end of the 0, it is the default value. Or if the current start is not greater than the
                // segment start, or the end is not less than the segment end, take this segment.
                // Please remember, to ensure that IP is in the most adjacent segment number.
                if (start == 0 || end == 0 || (start <= iptable[i][0] || end >= iptable[i][1])) {

                    // Assign a default value
                    start = iptable[i][0];
                    end = iptable[i][1];
                    op = i;

                }
            }
        }
        // Because every later containing range also passes the condition above, the last match in
        // the table is usually the one returned.
        return op; // Returns the index directly.
    }

}
