package com.zaldatix.ksudrawer;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import mt.org.ksu.ksu.R;

/**
 * Sends a plain-text mail over SMTP, logging in with the user and password it was given. The
 * server comes from the string resources mail_smtp_host and mail_smtp_port, read once by init.
 */
public class Mail extends Authenticator {

    private static String smtpHost;
    private static String smtpPort;

    private String user;
    private String password;
    private String[] to;
    private String from;
    private String subject;
    private String body;

    public Mail(String user, String password) {
        this.user = user;
        this.password = password;
    }

    /**
     * Called once by KsuApplication, since a Mail is built without a Context.
     */
    public static void init(Context context) {
        smtpHost = context.getString(R.string.mail_smtp_host);
        smtpPort = context.getString(R.string.mail_smtp_port);
    }

    public void setTo(String[] to) {
        this.to = to;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Returns false when the server refuses the login or the mail.
     */
    public boolean send() throws Exception {
        Properties props = new Properties();
        props.put("mail.smtp.host", smtpHost);
        props.put("mail.smtp.port", smtpPort);
        props.put("mail.smtp.auth", "true");
        MimeMessage message = new MimeMessage(Session.getInstance(props, this));
        message.setFrom(new InternetAddress(from));
        InternetAddress[] addresses = new InternetAddress[to.length];
        for (int i = 0; i < to.length; i++) {
            addresses[i] = new InternetAddress(to[i]);
        }
        message.setRecipients(Message.RecipientType.TO, addresses);
        message.setSubject(subject, "UTF-8");
        message.setText(body, "UTF-8");
        try {
            Transport.send(message);
            return true;
        } catch (MessagingException e) {
            Log.e("Mail", "Sending failed", e);
            return false;
        }
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }
}
