/*
 * Sends plain-text email over SMTP with JavaMail. buildConfig fixes the sender account and server
 * and fills in recipient, subject and body. sendAsync runs sendMail on a new thread and reports
 * its boolean result. sendMail builds and sends the message and turns any MessagingException into
 * false.
 */
package com.quaviro.privacy.mail;

import java.util.Date;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class MailSender {

    /**
     * Fixed sender account; the SMTP server is smtp.126.com on port 25 unless the settings
     * privacy.mail.host and privacy.mail.port (system properties) name another. Only recipient,
     * subject and body vary.
     */
    private static MailConfig buildConfig(String to, String subject, String body){
        MailConfig mailInfo = new MailConfig();
        // System properties can override host and port; the second argument is used only when the
        // property is absent.
        mailInfo.setHost(System.getProperty("privacy.mail.host", "smtp.126.com"));
        mailInfo.setPort(System.getProperty("privacy.mail.port", "25"));
        mailInfo.setAuthEnabled(true);
        mailInfo.setUsername("sender@mail.example");
        mailInfo.setPassword("YOUR_MAIL_PASSWORD");
        // 发件人邮箱
        mailInfo.setFrom("sender@mail.example");
        // 收件人邮箱
        mailInfo.setTo(to);
        // 邮件标题
        mailInfo.setSubject(subject);

        //邮件内容
        mailInfo.setBody(body);

        return mailInfo;
    }

    /**
     * 异步发送
     */
    public static void sendAsync(String to, String subject, String body, MailCallback callback){
        MailConfig mailInfo = buildConfig(to,subject,body);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The callback runs on this worker thread, not the caller's, and is skipped when
                // null.
                boolean res = sendMail(mailInfo);
                if(callback != null){
                    callback.onResult(res);
                }
            }
        }).start();
    }

    public interface MailCallback{
        void onResult(boolean success);
    }


    public static boolean sendMail(MailConfig config) {
        // 判断是否需要身份认证
        MailAuthenticator authenticator = null;
        if (config.isAuthEnabled()) {
            // 如果需要身份认证，则创建一个密码验证器
            authenticator = new MailAuthenticator(config.getUsername(), config.getPassword());
        }
        // 根据邮件会话属性和密码验证器构造一个发送邮件的session
        Session sendMailSession = Session.getDefaultInstance(config.toSessionProperties(), authenticator);

        try {
            // 根据session创建一个邮件消息
            MimeMessage mailMessage = new MimeMessage(sendMailSession);
            // 创建邮件发送者地址
            Address from = new InternetAddress(config.getFrom());
            // 设置邮件消息的发送者
            mailMessage.setFrom(from);
            // 创建邮件的接收者地址，并设置到邮件消息中
            Address to = new InternetAddress(config.getTo());
            // Message.RecipientType.TO属性表示接收者的类型为TO
            mailMessage.setRecipient(Message.RecipientType.TO, to);
            // 设置邮件消息的主题
            mailMessage.setSubject(config.getSubject());
            // 设置邮件消息发送的时间
            mailMessage.setSentDate(new Date());
            // 设置邮件消息的主要内容
            mailMessage.setText(config.getBody());
            // 发送邮件
            Transport.send(mailMessage);

            return true;

        } catch (MessagingException ex) {
            ex.printStackTrace();
        }
        return false;
    }



}
