package com.zaldatix.ksudrawer;

import com.parse.ParseCloud;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A plain-text mail, sent for the signed-in user through the backend's cloud function sendMail.
 * The backend sends it over SMTP as the union's mail account, so the app holds no mail password.
 */
public class Mail {

    private String[] to;
    private String from;
    private String subject;
    private String body;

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
     * Returns false when the mail server refuses the login or the mail, and throws when the
     * backend can't be reached. It blocks, so it runs off the main thread.
     */
    public boolean send() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("to", Arrays.asList(to));
        params.put("from", from);
        params.put("subject", subject);
        params.put("body", body);
        return ParseCloud.<Boolean>callFunction("sendMail", params);
    }
}
