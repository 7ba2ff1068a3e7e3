/*
 * Checks that EmailService mails a verification code over SMTP and reports a failed send as false.
 * Each test points the service at a local GreenMail server, or at a closed port, through the
 * mail.smtp.host and mail.smtp.port system properties.
 */
package dranerio.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

class EmailServiceTest {
    /**
     * GreenMail listens on a free port chosen at start and accepts mail without login, so the
     * account and auth code given to EmailService are never checked.
     */
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort())
            .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());

    /**
     * The constructor names a remote host and port, so these tests reach the local server only if
     * EmailService lets the two system properties take their place.
     */
    private static EmailService pointedAt(int port) {
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(port));
        return new EmailService("smtp.qq.com", "587", "noreply@mail.example", "YOUR_SMTP_AUTH_CODE", true);
    }

    /**
     * System properties are global to the JVM, so leaving them set would point later tests at a
     * server that has stopped.
     */
    @AfterEach
    void clearSetting() {
        System.clearProperty("mail.smtp.host");
        System.clearProperty("mail.smtp.port");
    }

    @ParameterizedTest
    @CsvSource({"1, 注册", "2, 重置密码"})
    void codeArrivesByMail(int type, String purpose) throws Exception {
        EmailService service = pointedAt(greenMail.getSmtp().getPort());

        assertTrue(service.sendVerificationCode("pupil@qq.com", "482915", type));

        MimeMessage[] received = greenMail.getReceivedMessagesForDomain("pupil@qq.com");
        assertEquals(1, received.length);
        assertTrue(received[0].getSubject().contains(purpose));
        String text = (String) received[0].getContent();
        assertTrue(text.contains("482915"));
        assertTrue(text.contains(purpose));
    }

    @Test
    void sendFailsWithNoServerListening() throws Exception {
        int closedPort;
        // Port 0 lets the OS pick a free port, and once the socket closes nothing listens there.
        // The connection is refused, and a false result, not an exception, is expected.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertFalse(pointedAt(closedPort).sendVerificationCode("pupil@qq.com", "482915", 1));
    }
}
