/*
 * Drives RegisterFrame through Swing. Private fields read by reflection are filled and clicked,
 * each resulting JOptionPane message is read and closed, and the mailed code is taken from a local
 * GreenMail server. The tests check that the code registers the address it was sent to and no
 * other.
 */
package dranerio.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import dranerio.service.UserService;

// 需要图形环境（.ci/run 在 Xvfb 下运行测试）；无显示时跳过
class RegisterFrameTest {
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort())
            .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());

    private UserService userService;
    private RegisterFrame frame;

    @BeforeEach
    void openFrame() throws Exception {
        // When there is no display this aborts the test as skipped.
        assumeFalse(GraphicsEnvironment.isHeadless());
        // The data folder is wiped so that no account from earlier tests exists.
        Path data = Path.of("data");
        if (Files.exists(data)) {
            try (Stream<Path> paths = Files.walk(data)) {
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        // The properties are set before UserService and the frame are built, so mail sent from the
        // frame is expected at GreenMail.
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
        userService = new UserService();
        // Swing components are meant to be built on the event thread. invokeAndWait returns only
        // after frame is assigned, so the test thread sees it.
        SwingUtilities.invokeAndWait(() -> frame = new RegisterFrame(userService, new LoginFrame(userService)));
    }

    @AfterEach
    void closeFrame() throws Exception {
        System.clearProperty("mail.smtp.host");
        System.clearProperty("mail.smtp.port");
        // frame is still null when the headless assumption skipped the setup.
        if (frame != null) {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    /**
     * Fields are looked up by their declared names, so renaming one in RegisterFrame makes these
     * tests fail with NoSuchFieldException.
     */
    private Object component(String name) throws ReflectiveOperationException {
        Field field = RegisterFrame.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(frame);
    }

    private void type(String fieldName, String text) throws Exception {
        JTextComponent field = (JTextComponent) component(fieldName);
        SwingUtilities.invokeAndWait(() -> field.setText(text));
    }

    // 按下按钮，返回弹出的消息框中的文字并关闭它
    private String press(String buttonName) throws Exception {
        JButton button = (JButton) component(buttonName);
        // invokeLater is used, not invokeAndWait, because a modal dialog blocks the click on the
        // event thread until it closes, and only this loop closes it.
        SwingUtilities.invokeLater(button::doClick);
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    // A JOptionPane dialog holds the pane as the first component of its content
                    // pane; any other showing JDialog would fail this cast.
                    JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
                    SwingUtilities.invokeAndWait(window::dispose);
                    return String.valueOf(pane.getMessage());
                }
            }
            Thread.sleep(50);
        }
        // fail always throws, and its generic return type lets it stand as the method's result.
        return fail("没有弹出消息框");
    }

    private String sendCodeTo(String email) throws Exception {
        type("emailField", email);
        assertEquals("验证码已发送到您的邮箱，请查收", press("sendCodeButton"));
        // Reads the first message GreenMail received for that address and takes the first run of
        // six digits in its body as the code.
        String text = (String) greenMail.getReceivedMessagesForDomain(email)[0].getContent();
        Matcher code = Pattern.compile("\\d{6}").matcher(text);
        assertTrue(code.find(), text);
        return code.group();
    }

    private String registerWith(String email, String code) throws Exception {
        type("nameField", "小明");
        type("emailField", email);
        type("codeField", code);
        type("passwordField", "Abc123");
        type("confirmPasswordField", "Abc123");
        return press("registerButton");
    }

    @Test
    void mailedCodeRegistersAVerifiedAccount() throws Exception {
        String code = sendCodeTo("pupil@qq.com");

        assertEquals("注册成功!", registerWith("pupil@qq.com", code));
        assertTrue(userService.login("pupil@qq.com", "Abc123"));
    }

    @Test
    void codeSentToOneAddressDoesNotRegisterAnother() throws Exception {
        String code = sendCodeTo("pupil@qq.com");

        // The code was mailed to another address, so the frame refuses with a prompt to send a
        // code to this address first, and the account stays unverified.
        assertEquals("请先向该邮箱发送验证码", registerWith("other@qq.com", code));
        assertFalse(userService.isUserExistsAndVerified("other@qq.com"));
    }
}
