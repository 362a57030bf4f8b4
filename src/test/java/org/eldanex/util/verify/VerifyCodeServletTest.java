/*
 * Tests the captcha in two ways. The servlet runs in an embedded Jetty on a free port and is
 * fetched over HTTP, while a session listener records each VerifyCode the servlet stores. The path
 * after the mapping carries the session attribute name, foreground and background colours, style
 * and length. VerifyCode is also used directly to check style, length and colours.
 */
package org.eldanex.util.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

public class VerifyCodeServletTest {

    private static BufferedImage get(String url) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, http.getResponseCode());
        // The servlet must answer with a JPEG image that ImageIO can decode.
        assertEquals("image/jpeg", http.getContentType());
        BufferedImage image = ImageIO.read(http.getInputStream());
        assertNotNull(image);
        return image;
    }

    @Test
    public void servesAnImageAndKeepsTheCodeInTheSession() throws Exception {
        // Records each session attribute when it is first added; replacements are ignored, so a
        // later request that reuses the same object still finds it here.
        final Map added = new HashMap();
        // Port 0 lets the system pick a free port, which is read back from the connector after
        // start.
        Server server = new Server(0);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServlet(VerifyCodeServlet.class, "/verify/*");
        context.getSessionHandler().addEventListener(new HttpSessionAttributeListener() {
            public void attributeAdded(HttpSessionBindingEvent event) {
                added.put(event.getName(), event.getValue());
            }
            public void attributeRemoved(HttpSessionBindingEvent event) {
            }
            public void attributeReplaced(HttpSessionBindingEvent event) {
            }
        });
        server.setHandler(context);
        server.start();
        // A cookie manager keeps the session cookie between requests so all three share one
        // session; it is cleared in finally so other tests get no handler.
        CookieHandler.setDefault(new CookieManager());
        try {
            String base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/verify/";
            get(base + "code/000000/ffffff/0/5");
            VerifyCode code = (VerifyCode) added.get("code");
            assertTrue(code.getCode(), code.getCode().matches("[0-9]{5}"));
            get(base + "code/000000/ffffff/1/8");
            // The same session attribute is expected to be reused with the new style and length
            // rather than replaced.
            assertSame(code, added.get("code"));
            assertTrue(code.getCode(), code.getCode().matches("[A-Z]{8}"));
            get(base + "other/000000/ffffff/x/y");
            // An unparsable style and length are expected to fall back to digits and 4 characters.
            assertTrue(((VerifyCode) added.get("other")).getCode().matches("[0-9]{4}"));
        } finally {
            CookieHandler.setDefault(null);
            server.stop();
        }
    }

    @Test
    public void styleLengthAndColoursShapeTheCode() {
        VerifyCode code = new VerifyCode();
        code.setStyle(2);
        code.setLength(60);
        code.setFColor("ff0000");
        code.setBColor("0000ff");
        // An invalid colour keeps the blue just set, which the corner pixel then shows.
        code.setBColor("not a colour");
        BufferedImage image = code.getImage();
        // With 60 characters drawn from 36, both digits and letters are all but certain to appear.
        assertTrue(code.getCode().matches("[0-9A-Z]{60}"));
        assertTrue(code.getCode().matches(".*[0-9].*") && code.getCode().matches(".*[A-Z].*"));
        assertEquals(Color.BLUE.getRGB(), image.getRGB(0, 0));
        assertEquals(BufferedImage.TYPE_INT_RGB, image.getType());
    }
}
