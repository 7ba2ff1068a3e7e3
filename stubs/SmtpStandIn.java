// SMTP 替身：代替 smtp.qq.com（本机无法连接）。交给 GreenMail 在 127.0.0.1:3025 上收信，
// 任何登录密码都接受，每收到一封邮件就打印收件人、主题和解码后的正文，以便读出验证码。

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

public class SmtpStandIn {
    public static void main(String[] args) throws Exception {
        GreenMail greenMail = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        greenMail.start();
        System.out.println("SMTP 替身已启动：127.0.0.1:3025，等待邮件……");

        int printed = 0;
        while (true) {
            if (!greenMail.waitForIncomingEmail(60_000, printed + 1)) {
                continue;
            }
            MimeMessage[] messages = greenMail.getReceivedMessages();
            for (; printed < messages.length; printed++) {
                MimeMessage message = messages[printed];
                System.out.println("========== 收到邮件 ==========");
                System.out.println("收件人: " + InternetAddress.toString(message.getAllRecipients()));
                System.out.println("主题: " + message.getSubject());
                System.out.println(message.getContent());
            }
        }
    }
}
