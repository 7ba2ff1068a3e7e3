/*
 * Window for resetting a forgotten password with an emailed code. On the send button,
 * SendCodeListener checks the address through UserService, makes a six-digit code, mails it
 * through EmailService and only then stores it with setPasswordResetCode, after which the button
 * is locked for a 60-second countdown. ChangeCodeButtonListener later checks the form and hands
 * email, code and new password to resetPasswordWithCode. Leaving by the back button, after a
 * successful reset or by closing the window shows the login frame again and disposes this one.
 */
package dranerio.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.security.SecureRandom;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import dranerio.service.EmailService;
import dranerio.service.UserService;

public class ChangeCodeFrame extends JFrame {
    private UserService userService;
    private EmailService emailService;
    /**
     * Login window that is made visible again whenever this frame goes away.
     */
    private LoginFrame loginFrame;

    // UI组件
    private JTextField emailField;
    /**
     * Disabled during the countdown, and its text doubles as the countdown display.
     */
    private JButton sendCodeButton;
    private JTextField codeField;
    private JPasswordField passwordField;
    private JPasswordField confirmPasswordField;
    private JButton changeCodeButton;
    private JButton backButton;

    // 验证码
    private String verificationCode;

    /**
     * Builds its own EmailService with fixed SMTP settings instead of receiving one; the close
     * listener is added before the UI is laid out.
     */
    public ChangeCodeFrame(UserService userService, LoginFrame loginFrame) {
        this.userService = userService;
        this.loginFrame = loginFrame;
        this.emailService = new EmailService("smtp.qq.com", "587", "mailer@mail.example", "YOUR_SMTP_AUTH_CODE", true);
        
        // 设置窗口关闭事件
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent windowEvent) {
                // Only restores the login window; DISPOSE_ON_CLOSE, set in initializeUI, disposes
                // this frame itself.
                loginFrame.setVisible(true);
            }
        });
        
        initializeUI();
    }

    private void initializeUI() {
        setTitle("数学学习软件 - 忘记密码");
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setSize(450, 400);
        setLocationRelativeTo(null);
        setResizable(false);

        JPanel mainPanel = new JPanel(new BorderLayout(10, 10));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

        // 标题
        JLabel titleLabel = new JLabel("重置密码", JLabel.CENTER);
        titleLabel.setFont(new Font("微软雅黑", Font.BOLD, 24));
        mainPanel.add(titleLabel, BorderLayout.NORTH);

        // 表单面板
        JPanel formPanel = new JPanel(new GridLayout(5, 2, 10, 10));

        // 邮箱
        JLabel emailLabel = new JLabel("QQ邮箱:");
        emailLabel.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        emailField = new JTextField();

        // 验证码
        JLabel codeLabel = new JLabel("验证码:");
        codeLabel.setFont(new Font("微软雅黑", Font.PLAIN, 14));

        // Code field and send button share one grid cell: the field stretches in CENTER while the
        // button keeps its own width in EAST.
        JPanel codePanel = new JPanel(new BorderLayout());
        codeField = new JTextField();
        sendCodeButton = new JButton("发送验证码");
        sendCodeButton.addActionListener(new SendCodeListener());

        codePanel.add(codeField, BorderLayout.CENTER);
        codePanel.add(sendCodeButton, BorderLayout.EAST);

        // 密码
        JLabel passwordLabel = new JLabel("新密码（大小写字母+数字）:");
        passwordLabel.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        passwordField = new JPasswordField();

        // 确认密码
        JLabel confirmPasswordLabel = new JLabel("确认密码:");
        confirmPasswordLabel.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        confirmPasswordField = new JPasswordField();

        // 添加到表单面板
        formPanel.add(emailLabel);
        formPanel.add(emailField);
        formPanel.add(codeLabel);
        formPanel.add(codePanel);
        formPanel.add(passwordLabel);
        formPanel.add(passwordField);
        formPanel.add(confirmPasswordLabel);
        formPanel.add(confirmPasswordField);

        mainPanel.add(formPanel, BorderLayout.CENTER);

        // 按钮面板
        JPanel buttonPanel = new JPanel(new FlowLayout());

        changeCodeButton = new JButton("更改密码");
        changeCodeButton.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        changeCodeButton.addActionListener(new ChangeCodeButtonListener());

        backButton = new JButton("返回登录");
        backButton.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        backButton.addActionListener(e -> goBackToLogin());

        buttonPanel.add(changeCodeButton);
        buttonPanel.add(backButton);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        add(mainPanel);
    }

    // 发送验证码的监听器
    private class SendCodeListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // The three checks below run in order and stop at the first failure with an error
            // dialog, so an empty, malformed, unknown or unverified address never gets a code.
            String email = emailField.getText().trim();

            if (email.isEmpty()) {
                JOptionPane.showMessageDialog(ChangeCodeFrame.this,
                        "请输入邮箱地址", "错误", JOptionPane.ERROR_MESSAGE);
                return;
            }

            if (!userService.isValidEmail(email)) {
                JOptionPane.showMessageDialog(ChangeCodeFrame.this,
                        "邮箱格式不正确", "错误", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // 检查邮箱是否已注册且已验证
            if (!userService.isUserExistsAndVerified(email)) {
                JOptionPane.showMessageDialog(ChangeCodeFrame.this,
                        "该邮箱未注册或未验证", "错误", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // 生成6位数字验证码
            verificationCode = String.valueOf(new SecureRandom().nextInt(900000) + 100000);

            // 发送验证码邮件
            boolean sent = emailService.sendVerificationCode(email, verificationCode,2);

            // The code drawn above lies in 100000 to 999999, so it always has six digits. It is
            // stored only after the mail went out, so a failed send stores no new code and leaves
            // the button enabled for another try.
            if (sent) {
                // 保存验证码到数据库
                boolean codeSaved = userService.setPasswordResetCode(email, verificationCode);

                if (codeSaved) {
                    JOptionPane.showMessageDialog(ChangeCodeFrame.this,
                            "验证码已发送到您的邮箱，请查收", "成功", JOptionPane.INFORMATION_MESSAGE);

                    // 禁用发送按钮，防止频繁发送
                    sendCodeButton.setEnabled(false);

                    // 启动倒计时（60秒内不能重复发送）
                    new Thread(() -> {
                        // Runs off the event thread so the one-second sleeps do not freeze the
                        // window; each button change is posted back with invokeLater because Swing
                        // components must be touched on the event thread. The label counts 60 down
                        // to 1, then the original text returns and the button is enabled.
                        try {
                            for (int i = 60; i > 0; i--) {
                                final int seconds = i;
                                SwingUtilities.invokeLater(() ->
                                        sendCodeButton.setText(seconds + "秒后重发"));
                                Thread.sleep(1000);
                            }
                            SwingUtilities.invokeLater(() -> {
                                sendCodeButton.setText("发送验证码");
                                sendCodeButton.setEnabled(true);
                            });
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }).start();
                } else {
                    // Reached when the mail went out but storing failed; the button stays enabled
                    // so the user can send again.
                    JOptionPane.showMessageDialog(ChangeCodeFrame.this,
                            "保存验证码失败", "错误", JOptionPane.ERROR_MESSAGE);
                }
            } else {
                JOptionPane.showMessageDialog(ChangeCodeFrame.this,
                        "验证码发送失败，请检查邮箱地址或网络连接", "错误", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private class ChangeCodeButtonListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Read fresh on each click; the entered code is checked by resetPasswordWithCode, not
            // against the verificationCode field, which only SendCodeListener writes.
            String email = emailField.getText().trim();
            String code = codeField.getText().trim();
            String password = new String(passwordField.getPassword());
            String confirmPassword = new String(confirmPasswordField.getPassword());

            // 验证输入
            if (email.isEmpty() || code.isEmpty() || password.isEmpty()) {
                JOptionPane.showMessageDialog(ChangeCodeFrame.this,
                        "请填写所有字段", "错误", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // The confirm field is not tested for emptiness above, but an empty confirmation with
            // a filled password fails here, e.g. "Ab1234" against "".
            if (!password.equals(confirmPassword)) {
                JOptionPane.showMessageDialog(ChangeCodeFrame.this,
                        "两次输入的密码不一致", "错误", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // 验证密码格式
            if (!userService.validatePassword(password)) {
                JOptionPane.showMessageDialog(ChangeCodeFrame.this,
                        "密码必须为6-10位，且包含大小写字母和数字", "错误", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // 使用验证码重置密码
            if (userService.resetPasswordWithCode(email, code, password)) {
                JOptionPane.showMessageDialog(ChangeCodeFrame.this,
                        "密码重置成功!", "成功", JOptionPane.INFORMATION_MESSAGE);
                // On success the window closes and login returns; on failure nothing is cleared,
                // so the user can fix the code and click again.
                goBackToLogin();
            } else {
                JOptionPane.showMessageDialog(ChangeCodeFrame.this,
                        "重置失败，请检查验证码是否正确或是否已过期", "错误", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    // 返回登录界面
    private void goBackToLogin() {
        // Shared by the back button and a successful reset; closing the window reaches the same
        // end through its listener and DISPOSE_ON_CLOSE.
        loginFrame.setVisible(true);
        dispose();
    }
}
