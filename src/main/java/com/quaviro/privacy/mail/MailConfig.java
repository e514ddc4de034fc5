/*
 * Holds the fields of one outgoing SMTP message: sender, recipient, subject, body, server and
 * credentials. MailSender reads them through the getters and turns the server settings into
 * JavaMail session properties with toSessionProperties.
 */
package com.quaviro.privacy.mail;

import java.util.Properties;

public class MailConfig {

    // 邮件发送者的地址
    private String from;
    // 邮件接收者的地址
    private String to;
    // 邮件的主题
    private String subject;
    // 邮件的正文内容
    private String body;
    // 邮件服务器
    private String host;
    // 邮箱的用户名与密码
    private String username, password;

    private String port;
    /**
     * Defaults to true; it switches both SMTP AUTH and the STARTTLS requirement.
     */
    private boolean authEnabled = true;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setAuthEnabled(boolean authEnabled) {
        this.authEnabled = authEnabled;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getPassword() {
        return password;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Host and port must be set first, because Properties rejects null values with a
     * NullPointerException.
     */
    public Properties toSessionProperties() {
        Properties props = new Properties();
        props.put("mail.smtp.host", this.host);
        props.put("mail.smtp.port", this.port);
        props.put("mail.smtp.auth", authEnabled ? "true" : "false");
        // STARTTLS is always offered and the server name is always checked against its
        // certificate, but the upgrade is required only when auth is on. For example, authEnabled
        // false sends both auth and starttls.required as false.
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.starttls.required", authEnabled ? "true" : "false");
        props.put("mail.smtp.ssl.checkserveridentity", "true");
        return props;
    }



    public void setPort(String port) {
        this.port = port;
    }

    public String getSubject() {
        return subject;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTo() {
        return to;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getUsername() {
        return username;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public boolean isAuthEnabled() {
        return authEnabled;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
