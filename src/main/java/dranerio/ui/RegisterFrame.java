/*
 * Shows a registration form that works in two steps. The send-code button checks the typed email,
 * makes a random six-digit code, stores it with the address it went to, mails it and then locks
 * itself for sixty seconds. The register button checks the fields and that the email still matches
 * that address. It then passes the stored code to UserService.registerUser, and the typed code
 * with name, email and password to verifyUser. The login window is shown again whenever this frame
 * is closed, the user goes back, or registration succeeds.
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import dranerio.service.EmailService;
import dranerio.service.UserService;

public class RegisterFrame extends JFrame {
    private UserService userService;
    private EmailService emailService;
    /**
     * Login window this frame returns to; it is made visible again on window close, on the back
     * button and after a successful registration.
     */
    private LoginFrame loginFrame;

    private JTextField nameField;
    private JTextField emailField;
    private JButton sendCodeButton;
    private JTextField codeField;
    private JPasswordField passwordField;
    private JPasswordField confirmPasswordField;
    private JButton registerButton;
    private JButton backButton;

    /**
     * Null until the send button passes its checks; each later send replaces it, so only the
     * newest code is ever passed to registerUser.
     */
    private String verificationCode;
    /**
     * Set together with verificationCode; the register step compares the email field against it,
     * so a code mailed to one address cannot register a different one.
     */
    private String codeEmail; // 验证码所发往的邮箱

    public RegisterFrame(UserService userService, LoginFrame loginFrame) {
        this.userService = userService;
        this.loginFrame = loginFrame;
        // Built once per frame with fixed connection settings, so every code sent from this window
        // goes through the same mail account.
        this.emailService=new EmailService(
                "smtp.qq.com",
                "587",
                "noreply@mail.example",
                "YOUR_SMTP_AUTH_CODE",
                true
        );
        // Title-bar close only disposes this frame (DISPOSE_ON_CLOSE), so this listener is what
        // brings the login window back in that case.
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent windowEvent) {
                loginFrame.setVisible(true);
            }
        });
        initializeUI();
    }

    /**
     * Builds the title, the form grid, the password hint and the two buttons; input fields are
     * kept in members because both listeners read them later.
     */
    private void initializeUI() {
        setTitle("数学学习软件 - 注册");
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setSize(450, 400);
        setLocationRelativeTo(null);
        setResizable(false);

        // 创建主面板
        JPanel mainPanel = new JPanel(new BorderLayout(10, 10));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

        // 标题
        JLabel titleLabel = new JLabel("用户注册", SwingConstants.CENTER);
        titleLabel.setFont(new Font("微软雅黑", Font.BOLD, 24));
        mainPanel.add(titleLabel, BorderLayout.NORTH);

        // 表单面板
        JPanel formPanel = new JPanel(new GridLayout(6, 2, 10, 10));

        JLabel nameLabel = new JLabel("用户名:");
        nameLabel.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        nameField = new JTextField();

        JLabel emailLabel = new JLabel("QQ邮箱:");
        emailLabel.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        emailField = new JTextField();

        JLabel codeLabel = new JLabel("验证码:");
        codeLabel.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        // Code field and send button share one grid cell through a nested BorderLayout: the field
        // stretches and the button keeps its width on the right.
        JPanel codePanel = new JPanel(new BorderLayout());
        codeField = new JTextField();
        sendCodeButton = new JButton("发送验证码");
        sendCodeButton.addActionListener(new SendCodeListener());
        codePanel.add(codeField, BorderLayout.CENTER);
        codePanel.add(sendCodeButton, BorderLayout.EAST);

        JLabel passwordLabel = new JLabel("密码:");
        passwordLabel.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        passwordField = new JPasswordField();

        JLabel confirmPasswordLabel = new JLabel("确认密码:");
        confirmPasswordLabel.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        confirmPasswordField = new JPasswordField();
        JLabel infoLabel = new JLabel("提示：密码需要包含大小写字母以及数字，6-10位。");
        infoLabel.setFont(new Font("微软雅黑", Font.PLAIN, 14));

        formPanel.add(nameLabel);
        formPanel.add(nameField);
        formPanel.add(emailLabel);
        formPanel.add(emailField);
        formPanel.add(codeLabel);
        formPanel.add(codePanel);
        formPanel.add(passwordLabel);
        formPanel.add(passwordField);
        formPanel.add(confirmPasswordLabel);
        formPanel.add(confirmPasswordField);

        // 中部面板，包含表单和提示
        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(formPanel, BorderLayout.CENTER);
        centerPanel.add(infoLabel, BorderLayout.SOUTH);

        mainPanel.add(centerPanel, BorderLayout.CENTER);

        // 按钮面板
        JPanel buttonPanel = new JPanel(new FlowLayout());
        registerButton = new JButton("注册");
        registerButton.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        registerButton.addActionListener(new RegisterButtonListener());

        backButton = new JButton("返回登录");
        backButton.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        // Going back uses the same path as a successful registration.
        backButton.addActionListener(e -> goBackToLogin());

        buttonPanel.add(registerButton);
        buttonPanel.add(backButton);

        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        add(mainPanel);
    }

    /**
     * Guards run in order (empty, bad format, already registered and verified); each failure shows
     * a dialog and returns before the stored code and email are touched.
     */
    private class SendCodeListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            String email = emailField.getText().trim();

            if (email.isEmpty()) {
                JOptionPane.showMessageDialog(RegisterFrame.this,
                        "请输入邮箱地址", "错误", JOptionPane.ERROR_MESSAGE);
                return;
            }

            if (!userService.isValidEmail(email)) {
                JOptionPane.showMessageDialog(RegisterFrame.this,
                        "邮箱格式不正确", "错误", JOptionPane.ERROR_MESSAGE);
                return;
            }
            if(userService.isUserExistsAndVerified(email)) {
                JOptionPane.showMessageDialog(RegisterFrame.this,
                        "该邮箱已注册", "错误", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // 生成验证码并发送
            verificationCode = String.valueOf(new SecureRandom().nextInt(900000) + 100000); // 6位数验证码
            // Both values are stored before the send attempt, so a failed send still replaces any
            // earlier code and email.
            codeEmail = email;

            boolean sent= emailService.sendVerificationCode(email, verificationCode, 1);

            if (sent) {
                JOptionPane.showMessageDialog(RegisterFrame.this,
                        "验证码已发送到您的邮箱，请查收", "成功", JOptionPane.INFORMATION_MESSAGE);

                // 倒计时功能，防止重复发送
                sendCodeButton.setEnabled(false);

                // Countdown runs on its own thread so Thread.sleep does not freeze the event
                // thread; each button change is posted back through invokeLater because Swing
                // components belong to the event dispatch thread.
                new Thread(() -> {
                    try {
                        for (int i = 60; i > 0; i--) {
                            // Copied into an effectively final local so each posted lambda shows
                            // the value of its own tick.
                            int current = i;
                            SwingUtilities.invokeLater(() -> {
                                sendCodeButton.setText(current + "秒后重发");
                            });
                            Thread.sleep(1000);
                        }

                        // After sixty one-second ticks the label is restored and the button
                        // enabled again.
                        SwingUtilities.invokeLater(() -> {
                            sendCodeButton.setText("发送验证码");
                            sendCodeButton.setEnabled(true);
                        });
                    } catch (InterruptedException ex) {
                        // On interruption only the stack trace is printed; the button keeps its
                        // last countdown text and stays disabled.
                        ex.printStackTrace();
                    }
                }).start();
            }
            else {
                JOptionPane.showMessageDialog(RegisterFrame.this,
                        "验证码发送失败，请检查邮箱地址或网络连接", "错误", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Checks run in order (blank fields, password mismatch, password rule, email not matching
     * codeEmail); the first failure shows its dialog and stops before UserService is asked to
     * register.
     */
    private class RegisterButtonListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            String username = nameField.getText().trim();
            String email = emailField.getText().trim();
            String code = codeField.getText().trim();
            // getPassword returns a char array; it is turned into a String for the equality check
            // and the UserService calls.
            String password = new String(passwordField.getPassword());
            String confirmPassword = new String(confirmPasswordField.getPassword());

            // 基本验证
            if (email.isEmpty() || code.isEmpty() || password.isEmpty() || username.isEmpty()) {
                JOptionPane.showMessageDialog(RegisterFrame.this,
                        "请填写所有字段", "错误", JOptionPane.ERROR_MESSAGE);
                return;
            }

            if (!password.equals(confirmPassword)) {
                JOptionPane.showMessageDialog(RegisterFrame.this,
                        "两次输入的密码不一致", "错误", JOptionPane.ERROR_MESSAGE);
                return;
            }

            if (!userService.validatePassword(password)) {
                JOptionPane.showMessageDialog(RegisterFrame.this,
                        "密码必须为6-10位，且包含大小写字母和数字", "错误", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // 验证码必须是发往当前邮箱的
            if (!email.equals(codeEmail)) {
                JOptionPane.showMessageDialog(RegisterFrame.this,
                        "请先向该邮箱发送验证码", "错误", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // 调用UserService注册用户
            if(userService.registerUser(email,verificationCode)) {
                if(userService.verifyUser(username,email, code, password)) {
                    JOptionPane.showMessageDialog(RegisterFrame.this,
                            "注册成功!", "成功", JOptionPane.INFORMATION_MESSAGE);
                    goBackToLogin();
                } else {
                    JOptionPane.showMessageDialog(RegisterFrame.this,
                            "验证码错误或已过期", "错误", JOptionPane.ERROR_MESSAGE);
                }
            }
            else {
                JOptionPane.showMessageDialog(RegisterFrame.this,
                        "注册失败，用户可能已存在", "错误", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Shows the login window before disposing this one; used by the back button and after
     * successful registration.
     */
    private void goBackToLogin() {
        loginFrame.setVisible(true);
        dispose();
    }
}
