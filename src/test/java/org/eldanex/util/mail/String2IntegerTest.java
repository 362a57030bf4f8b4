/*
 * Tests String2Integer parsing: only unsigned digit strings count, and null, a sign or any other
 * character gives the default, both for a single value and for each part of a split list.
 */
package org.eldanex.util.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class String2IntegerTest {

    @Test
    public void parsesDigitsAndFallsBackToTheDefault() {
        assertEquals(42, String2Integer.getInt("42", -1));
        assertEquals(-1, String2Integer.getInt(null, -1));
        assertEquals(-1, String2Integer.getInt("-5", -1));
        assertEquals(-1, String2Integer.getInt("4a", -1));
        assertArrayEquals(new int[] {1, 0, 3, 0}, String2Integer.getIntArray("1,,3,x", ",", 0));
        assertNull(String2Integer.getIntArray((String) null, ",", 0));
    }
}
