package org.eldanex.util;

/**
 * Sequence number generator.
 */
public interface Sequence {
    /**
     * Returns the next number of the named sequence.
     */
    int nextID(String name) throws UtilException;
}
