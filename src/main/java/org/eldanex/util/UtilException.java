package org.eldanex.util;

/**
 * Base checked exception of the util packages.
 */
public class UtilException extends Exception {
    public UtilException(String message) {
        super(message);
    }

    /**
     * The message is taken from the cause's toString, as Exception(Throwable) does.
     */
    public UtilException(Exception e) {
        super(e);
    }

    public UtilException(String message,Exception e) {
        super(message,e);
    }
}
