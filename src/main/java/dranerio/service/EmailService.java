/*
 * Sends verification-code emails over authenticated SMTP using settings fixed at construction. The
 * constructor lets JVM system properties replace the host and port it is given. Each send builds a
 * new mail session from those settings, writes a UTF-8 message whose wording follows the purpose,
 * and reports success or failure as a boolean rather than throwing.
 */
package dranerio.service;

import java.util.Properties;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

public class EmailService {
    private String host;
    private String port;
    private String from;
    private String authCode;
    private boolean startTls;

    public EmailService(String host, String port, String from, String authCode, boolean startTls) {
        // 系统属性 mail.smtp.host / mail.smtp.port 可将邮件改发到其他服务器（如本机的 SMTP 替身）
        this.host = System.getProperty("mail.smtp.host", host);
        this.port = System.getProperty("mail.smtp.port", port);
        this.from = from;
        this.authCode = authCode;
        this.startTls = startTls;
    }

    // type 为 1 时发送注册验证码，为 2 时发送重置密码验证码
    public boolean sendVerificationCode(String toEmail, String code, int type) {
        // Any type other than 1 gets the reset wording; type 3, for example, also reads as
        // password reset.
        String purpose = type == 1 ? "注册" : "重置密码";

        Properties props = new Properties();
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", port);
        props.put("mail.smtp.auth", "true");
        // The flag goes in as the text "true" or "false".
        props.put("mail.smtp.starttls.enable", String.valueOf(startTls));

        // Whenever the server asks for login, the sender address is given as the username and the
        // auth code as the password.
        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(from, authCode);
            }
        });

        try {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(from));
            // parse accepts a comma-separated list, so several addresses all receive the mail; a
            // malformed address throws a MessagingException and the method returns false.
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toEmail));
            message.setSubject("数学学习软件 - " + purpose + "验证码", "UTF-8");
            message.setText("您好！\n\n您的" + purpose + "验证码是：" + code
                    + "\n验证码10分钟内有效，请勿泄露给他人。", "UTF-8");
            Transport.send(message);
            return true;
        } catch (MessagingException e) {
            System.err.println("发送验证码邮件失败: " + e.getMessage());
            return false;
        }
    }
}
