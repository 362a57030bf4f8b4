/*
 * Sends one mail through an SMTP server in two steps. createConnect builds a JavaMail Session from
 * the host and auth flag and opens an smtp Transport, keeping both in fields. send then builds a
 * MimeMessage on that session from the sender and recipient fields and pushes it through the same
 * transport. The server and login setters must be called before createConnect, and the sender,
 * recipient and HTML setters before send. send closes the transport whether it succeeds or not, so
 * a second send needs createConnect again first. Both steps log a failure and return false instead
 * of throwing.
 */
package org.eldanex.util.mail;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

/**
 * 通过SMTP服务器发送邮件: 先createConnect连接, 再设置发件人、收件人, 最后send
 */
public class SendMail {

    private String smtpServer;
    /**
     * When true, createConnect sets mail.smtp.auth and logs in with authorName and authorPasswd;
     * when false, those two are not used.
     */
    private boolean authentication = false;
    private String authorName;
    private String authorPasswd;
    /**
     * Chooses between a text/html body and a plain-text body in send; both are encoded as UTF-8.
     */
    private boolean htmlStyle = false;
    private String from;
    /**
     * Recipients for the To, Cc and Bcc headers; a null array leaves that header out, and each
     * entry goes through addRecipients, so one entry may itself hold several comma-separated
     * addresses.
     */
    private String[] toArr;
    private String[] ccArr;
    private String[] bccArr;

    /**
     * Both are set by createConnect and read by send; they stay null until the first
     * createConnect.
     */
    private Session session;
    private Transport transport;

    /**
     * SMTP服务器, 空字符串表示本机
     */
    public void setSmtpServer(String smtpServer) {
        this.smtpServer = smtpServer;
    }

    public void setAuthentication(boolean authentication) {
        this.authentication = authentication;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setAuthorPasswd(String authorPasswd) {
        this.authorPasswd = authorPasswd;
    }

    public void setHtmlStyle(boolean htmlStyle) {
        this.htmlStyle = htmlStyle;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setToArr(String[] toArr) {
        this.toArr = toArr;
    }

    public void setCcArr(String[] ccArr) {
        this.ccArr = ccArr;
    }

    public void setBccArr(String[] bccArr) {
        this.bccArr = bccArr;
    }

    /**
     * 连接SMTP服务器
     * 
     * @return true连接成功，false连接失败
     */
    public boolean createConnect() {
        try {
            Properties props = new Properties();
            props.put("mail.smtp.host", smtpServer);
            if (authentication) {
                props.put("mail.smtp.auth", "true");
            }
            // getInstance builds a new session on every call rather than sharing the default one,
            // so settings from an earlier connect do not carry over.
            session = Session.getInstance(props, null);
            transport = session.getTransport("smtp");
            if (authentication) {
                // With authentication the login is passed straight to connect; without it, connect
                // takes the host from mail.smtp.host in the session properties.
                transport.connect(smtpServer, authorName, authorPasswd);
            } else {
                transport.connect();
            }
            return true;
        } catch (Exception e) {
            MailUtil.getLogger().error("Cannot connect to SMTP server " + smtpServer, e);
            return false;
        }
    }

    /**
     * 发送邮件并关闭连接
     * 
     * @return true所有收件人都已被服务器接受，false发送失败
     */
    public boolean send(String subject, String content) {
        try {
            MimeMessage message = new MimeMessage(session);
            message.setSentDate(new Date());
            // A null or empty from makes setFrom() take the sender from the session's mail.from or
            // the local user and host, and this class sets neither property.
            if (from == null || from.equals("")) {
                message.setFrom();
            } else {
                message.setFrom(from);
            }
            setRecipients(message, Message.RecipientType.TO, toArr);
            setRecipients(message, Message.RecipientType.CC, ccArr);
            setRecipients(message, Message.RecipientType.BCC, bccArr);
            message.setSubject(subject, "UTF-8");
            if (htmlStyle) {
                message.setContent(content, "text/html;charset=UTF-8");
            } else {
                message.setText(content, "UTF-8");
            }
            // saveChanges fills headers such as Content-Type and Message-ID from the content set
            // above before the message is sent.
            message.saveChanges();
            // Every To, Cc and Bcc address is passed as an envelope recipient, while JavaMail
            // leaves the Bcc header out of the written message.
            transport.sendMessage(message, message.getAllRecipients());
            return true;
        } catch (Exception e) {
            MailUtil.getLogger().error("Cannot send mail through " + smtpServer, e);
            return false;
        } finally {
            // Closing in finally ends the SMTP session after success and failure alike; an error
            // from close is ignored so it cannot change the result.
            try {
                transport.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Adds each string of the array under the given type, in order; a null or empty array adds
     * nothing.
     */
    private static void setRecipients(MimeMessage message, Message.RecipientType type, String[] addresses)
            throws Exception {
        if (addresses != null) {
            for (int i = 0; i < addresses.length; i++) {
                message.addRecipients(type, addresses[i]);
            }
        }
    }
}
