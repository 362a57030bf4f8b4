/*
 * Sends mail over SMTP in two ways: axMail and the ten-argument sendMail go through SendMail,
 * while javaMail builds and sends a MimeMessage with the javax.mail API. Both paths give up and
 * return false when no SMTP server name is given, and turn on authentication only when a non-empty
 * user name is supplied. They report success as a boolean rather than throwing. The four-argument
 * sendMail splits its recipient string on semicolons and always sends HTML through SendMail.
 */
package org.eldanex.util.mail;

import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

/**
 * Mail tool
 * 
 */
public class MailUtil {

    /**
     * 日志记录逻辑
     * 
     * @return Logger
     */
    public static Logger getLogger() {
        return Logger.getLogger(MailUtil.class.getName());
    }
    /**
     * 发送邮件
     */
    public static boolean sendMail(String smtpserver, String smtpuser, String smtppassword, String from, String[] to, String[] cc, String[] bcc, String subject, String content, boolean html) {
        // Passes every argument unchanged to axMail, so both methods behave the same.
        return axMail(smtpserver, smtpuser, smtppassword, from, to, cc, bcc, subject, content, html);
    }

    /**
     * 发送邮件
     * 
     * @param smtpserver SMTP服务器
     * @param smtpuser SMTP服务器用户名
     * @param from 发件人
     * @param to 收件人
     * @param cc 抄送
     * @param bcc 暗送
     * @param subject 主题
     * @param content 内容主体
     * @param html true表示内容主题为HTML形式
     * @return true发送成功，false发送失败
     */
    public static boolean axMail(String smtpserver, String smtpuser, String smtppassword, String from, String[] to, String[] cc, String[] bcc, String subject, String content, boolean html) {

        // Starts false so the early return and a failed connection both report failure.
        boolean flag = false;

        SendMail mail = new SendMail();
        // 如果smtpserver为null或空，则直接返回false
        if (smtpserver == null || smtpserver.equals("")) {
            return flag;
        }
        mail.setSmtpServer(smtpserver);

        // 如果smtpuser不为null并且不为空字符串，说明需使用身份验证
        if (smtpuser != null && !smtpuser.equals("")) {
            // The password is handed over as given, even when null; authentication stays off for a
            // null or empty user.
            mail.setAuthentication(true);
            mail.setAuthorName(smtpuser);
            mail.setAuthorPasswd(smtppassword);
        }
        // 连接SMTP服务器
        if (mail.createConnect()) {
            mail.setHtmlStyle(html);
            mail.setFrom(from);
            // 设置收件人
            mail.setToArr(to);

            // 设置抄送
            if (cc != null && cc.length > 0) {
                mail.setCcArr(cc);
            }

            // 设置暗送
            if (bcc != null && bcc.length > 0) {
                mail.setBccArr(bcc);
            }

            // The method's result is exactly what send reports.
            flag = mail.send(subject, content);

        }
        return flag;
    }

    /**
     * 发送邮件服务{@link javax.mail}包
     */
    public static boolean javaMail(String smtpserver, String smtpuser, String smtppassword, String from, String[] to, String[] cc, String[] bcc, String subject, String content, boolean html) {

        boolean flag = false;

        // 如果smtpserver为null或空，则直接返回false
        if (smtpserver == null || smtpserver.equals("")) {
            return flag;
        }

        try {
            Properties props = new Properties();
            props.put("mail.smtp.host", smtpserver);
            props.put("mail.smtp.ehlo", "true");
            // The server name is also used as the local host name the client announces in its EHLO
            // greeting.
            props.put("mail.smtp.localhost", smtpserver);

            // 如果smtpuser不为null并且不为空字符串，说明需使用身份验证，否则直接发送
            if (smtpuser != null && !smtpuser.equals("")) {
                // Only the flag is set here; the user name and password are given to
                // transport.connect below.
                props.put("mail.smtp.auth", "true");
            }

            // No authenticator is registered, so credentials come solely from the explicit connect
            // call.
            Session sendMailSession = Session.getInstance(props, null);

            // Debug output from the session stays off, as it would print the SMTP dialogue and login.
            sendMailSession.setDebug(false);

            Transport transport = sendMailSession.getTransport("smtp");

            MimeMessage message = new MimeMessage(sendMailSession);
            // outgoing mail header information
            message.setHeader("X-Mailer", "EldanexMailer");
            message.setSentDate(new Date());
            if (from == null || from.equals("")) {
                // With no argument, setFrom takes the sender from the session's properties or the
                // local address.
                message.setFrom();
            } else {
                message.setFrom(new InternetAddress(from));
            }
            // Addresses are parsed one by one in getAddress; the TO array must be non-null.
            message.setRecipients(Message.RecipientType.TO, getAddress(to));
            // 设置抄送
            if (cc != null && cc.length != 0) {
                message.setRecipients(Message.RecipientType.CC, getAddress(cc));
            }

            // 设置暗送
            if (bcc != null && bcc.length != 0) {
                message.setRecipients(Message.RecipientType.BCC, getAddress(bcc));
            }

            // Mail-Header information
            message.setSubject(subject, "UTF-8");

            // Mail-Body information content
            message.setText(content, "UTF-8", html ? "html" : "plain");

            // save outgoing mail information
            message.saveChanges();

            try {
                if (smtpuser != null && !smtpuser.equals("")) {
                    // The authenticated connect names the server, user and password directly; the
                    // plain connect relies on the host set in the session properties.
                    transport.connect(smtpserver, smtpuser, smtppassword);
                } else {
                    transport.connect();
                }
                // All recipients on the message, TO, CC and BCC, are handed to the transport.
                transport.sendMessage(message, message.getAllRecipients());
            } finally {
                // The transport is closed even when sending throws, and the exception then reaches
                // the outer catch.
                transport.close();
            }

            // Reached only when connecting and sending both returned without an exception.
            flag = true;
        } catch (Exception e) {
            // Any failure, including a null TO array, is logged and reports false.
            getLogger().error("Cannot send mail through " + smtpserver, e);
            flag = false;
        }
        return flag;
    }

    /**
     * Returns an array the same length as the input; an address that fails to parse leaves a null
     * in its slot after its stack trace is printed, and the loop carries on.
     */
    private static Address[] getAddress(String[] mail) {
        Address[] address = new Address[mail.length];
        for (int i = 0; i < mail.length; i++) {
            try {
                address[i] = new InternetAddress(mail[i]);
            } catch (AddressException e) {
                e.printStackTrace();
            }
        }
        return address;
    }

    /**
     * 发送邮件
     */
    public static boolean sendMail(String from, String to, String subject, String messages) {
        boolean bFlag = false;

        String host = "";
        SendMail mail = new SendMail();
        mail.setSmtpServer(host);
        if (mail.createConnect()) {
            mail.setToArr(to.split(";"));
            mail.setFrom(from);
            mail.setHtmlStyle(true);
            bFlag = mail.send(subject, messages);
        }
        return bFlag;
    }
}
