/*
 * Supplies the stored username and password to JavaMail whenever a session needs to authenticate,
 * as MailSender's session does when authentication is enabled.
 */
package com.quaviro.privacy.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class MailAuthenticator extends Authenticator {
    String username = null;
    String password = null;

    public MailAuthenticator(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(username, password);
    }
}
