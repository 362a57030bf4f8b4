/*
 * Stand-in for the JPEG codec that the JDK no longer ships: only the member
 * VerifyCodeServlet calls, handing the encoding on to javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {

    public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
        return new JPEGImageEncoder(out);
    }
}
