/*
 * Tests MailUtil's two mail paths, sendMail and javaMail, against a GreenMail SMTP server that the
 * JUnit rule starts for each test. Each test checks what arrived: one message per To, Cc and Bcc
 * address, carrying the subject and body that were sent, and HTML when asked for. It also covers
 * login with a configured user, a wrong password, the short sendMail form with several recipients,
 * and false for a missing host or a stopped server.
 */
package org.eldanex.util.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * GreenMail is the SMTP server on this machine's port 25, the port both mail paths use.
 */
public class MailUtilTest {
    /**
     * One address per header, on different domains, so each delivery can be checked on its own.
     */
    private static final String[] TO = {"to@a.test"};
    private static final String[] CC = {"cc@b.test"};
    private static final String[] BCC = {"bcc@c.test"};

    @Rule
    public final GreenMailRule greenMail = new GreenMailRule(new ServerSetup(25, "127.0.0.1", "smtp"));

    /**
     * GreenMail delivers one copy a recipient and makes a mailbox for each address it delivers to.
     */
    private void assertReceivedByEach(String body, String... addresses) throws Exception {
        MimeMessage[] messages = greenMail.getReceivedMessages();
        // Counts must match exactly, so a missing or an extra delivery fails; messages are assumed
        // to arrive in the order the addresses are given.
        assertEquals(addresses.length, messages.length);
        for (int i = 0; i < addresses.length; i++) {
            assertNotNull(addresses[i], greenMail.getUserManager().getUserByEmail(addresses[i]));
            assertEquals("主题", messages[i].getSubject());
            // trim drops the line ending that the transfer adds to the body.
            assertEquals(body, GreenMailUtil.getBody(messages[i]).trim());
        }
    }

    @Test
    public void sendMailReachesToCcAndBccWithLogin() throws Exception {
        greenMail.setUser("sender@a.test", "sender", "secret");
        assertTrue(MailUtil.sendMail("localhost", "sender", "secret", "sender@a.test", TO, CC, BCC, "主题", "<b>hi</b>", true));
        assertReceivedByEach("<b>hi</b>", "to@a.test", "cc@b.test", "bcc@c.test");
        assertTrue(greenMail.getReceivedMessages()[0].getContentType().startsWith("text/html"));
        // A wrong password must give false rather than throw.
        assertFalse(MailUtil.sendMail("localhost", "sender", "wrong", "sender@a.test", TO, null, null, "主题", "x", false));
    }

    @Test
    public void javaMailReachesToCcAndBcc() throws Exception {
        assertTrue(MailUtil.javaMail("localhost", null, null, "sender@a.test", TO, CC, BCC, "主题", "hello", false));
        assertReceivedByEach("hello", "to@a.test", "cc@b.test", "bcc@c.test");
    }

    /**
     * GreenMail serves each connection in a thread named "server<-client" until the client quits.
     */
    private static boolean smtpConnectionOpen() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && thread.getName().contains("<-")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void javaMailSendsHtmlWithLoginQuietlyAndQuits() throws Exception {
        greenMail.setUser("sender@a.test", "sender", "secret");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is captured to show that javaMail prints nothing, and it is restored in
        // finally even if the send fails.
        System.setOut(new PrintStream(printed));
        try {
            assertTrue(MailUtil.javaMail("localhost", "sender", "secret", "sender@a.test", TO, null, null, "主题", "<b>hi</b>", true));
        } finally {
            System.setOut(out);
        }
        assertEquals("", printed.toString());
        assertReceivedByEach("<b>hi</b>", "to@a.test");
        assertTrue(greenMail.getReceivedMessages()[0].getContentType().startsWith("text/html"));
        // Waits up to 50 times 100 ms, five seconds, for GreenMail's connection thread to end,
        // which shows that javaMail closed its session.
        for (int i = 0; i < 50 && smtpConnectionOpen(); i++) {
            Thread.sleep(100);
        }
        assertFalse(smtpConnectionOpen());
    }

    @Test
    public void shortSendMailUsesTheLocalServer() throws Exception {
        // The short form takes one string with recipients split at semicolons and no server at
        // all, and is still expected to reach this local server.
        assertTrue(MailUtil.sendMail("sender@a.test", "one@a.test;two@b.test", "主题", "hello"));
        assertReceivedByEach("hello", "one@a.test", "two@b.test");
    }

    @Test
    public void missingOrUnreachableServerGivesFalse() {
        // An empty or a null host is expected to give false; after stop, both paths fail to
        // connect and nothing arrives.
        assertFalse(MailUtil.sendMail("", null, null, "s@a.test", TO, null, null, "s", "c", false));
        assertFalse(MailUtil.javaMail(null, null, null, "s@a.test", TO, null, null, "s", "c", false));
        greenMail.stop();
        assertFalse(MailUtil.sendMail("localhost", null, null, "s@a.test", TO, null, null, "s", "c", false));
        assertFalse(MailUtil.javaMail("localhost", null, null, "s@a.test", TO, null, null, "s", "c", false));
        assertEquals(0, greenMail.getReceivedMessages().length);
    }
}
