/*
 * Exception type for the dbaccess classes, passing a message, a cause, or both to UtilException.
 */
package org.eldanex.util.dbaccess;

import org.eldanex.util.UtilException;

public class DbaException extends UtilException {
    public DbaException(String message) {
        super(message);
    }

    public DbaException(Exception e) {
        super(e);
    }

    public DbaException(String message,Exception e) {
        super(message,e);
    }
}
