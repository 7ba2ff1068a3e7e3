/*
 * Builds the login window, checks the entered email and password through UserService.login, and on
 * success hands the user over to MainFrame. A successful login goes from LoginButtonListener to
 * openMainFrame, which makes sure the user has an education stage stored before calling
 * openMainApplicationWindow, which disposes this frame. The register and forgot-password buttons
 * hide this frame rather than dispose it, and pass it to the frame they open. The only state kept
 * is the service and the two input fields, which the listener reads at click time.
 */
package dranerio.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import dranerio.model.User;
import dranerio.service.UserService;

public class LoginFrame extends JFrame {
    /**
     * The same service instance is handed on to every frame opened from here, so they all work
     * against one backing store.
     */
    private UserService userService;
    private JTextField emailField;
    private JPasswordField passwordField;

    /**
     * The service is assigned before initializeUI runs, although the listeners only read it later,
     * on a click.
     */
    public LoginFrame(UserService userService) {
        this.userService = userService;
        initializeUI();
    }

    private void initializeUI() {
        // 创建主框架
        setTitle("数学学习软件 - 登录");
        // Closing the login window ends the whole program, unlike the profile window, which only
        // disposes itself.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setSize(400, 300);
        setLocationRelativeTo(null); // 居中
        setResizable(false);
        
        // 设置主面板
        JPanel mainPanel = new JPanel(new BorderLayout(10, 10));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        
        // 标题
        JLabel titleLabel = new JLabel("用户登录", JLabel.CENTER);
        titleLabel.setFont(new Font("微软雅黑", Font.BOLD, 24));
        mainPanel.add(titleLabel, BorderLayout.NORTH);
        
        // 输入面板
        JPanel formPanel = new JPanel(new GridLayout(3, 2, 10, 10));
        
        // 邮箱标签和输入框
        JLabel emailLabel = new JLabel("QQ邮箱:");
        emailLabel.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        emailField = new JTextField();
        
        // 密码标签和输入框
        JLabel passwordLabel = new JLabel("密码:");
        passwordLabel.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        passwordField = new JPasswordField();
        
        // The form grid is 3 rows by 2 columns, but only four components are added, so the third
        // row stays empty as spacing.
        formPanel.add(emailLabel);
        formPanel.add(emailField);
        formPanel.add(passwordLabel);
        formPanel.add(passwordField);
        
        mainPanel.add(formPanel, BorderLayout.CENTER);
        
        // 按钮面板
        JPanel buttonPanel = new JPanel(new FlowLayout());
        
        JButton loginButton = new JButton("登录");
        loginButton.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        // The login handler is a named inner class because it needs LoginFrame.this as the dialog
        // owner and reads both fields.
        loginButton.addActionListener(new LoginButtonListener());
        
        JButton registerButton = new JButton("注册");
        registerButton.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        registerButton.addActionListener(e -> openRegisterFrame());
        
        JButton changeCodeButton = new JButton("忘记密码？");
        changeCodeButton.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        changeCodeButton.addActionListener(e -> openChangeCodeFrame());
        
        buttonPanel.add(loginButton);
        buttonPanel.add(registerButton);
        buttonPanel.add(changeCodeButton);
        
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        
        add(mainPanel);
    }

    private class LoginButtonListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Only the email is trimmed, so an email of "  " becomes "" and is rejected below,
            // while spaces in the password are kept as typed.
            String email = emailField.getText().trim();
            // getPassword returns a char array, which is turned into a String because
            // UserService.login takes Strings.
            String password = new String(passwordField.getPassword());

            // Blank input is rejected before the service is contacted, so login is never called
            // with an empty value.
            if (email.isEmpty() || password.isEmpty()) {
                JOptionPane.showMessageDialog(LoginFrame.this,
                        "请输入邮箱和密码",
                        "错误",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            // On a failed login the frame stays open and both fields keep their text, so the user
            // can correct one of them and retry.
            if (userService.login(email, password)) {
                JOptionPane.showMessageDialog(LoginFrame.this,
                        "登录成功!",
                        "成功",
                        JOptionPane.INFORMATION_MESSAGE);
                openMainFrame(email);
            } else {
                JOptionPane.showMessageDialog(LoginFrame.this,
                        "邮箱或密码错误",
                        "登录失败",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private void openRegisterFrame() {
        // This frame is hidden, not disposed, so it can be shown again later with its fields
        // unchanged.
        RegisterFrame registerFrame = new RegisterFrame(userService, this);
        registerFrame.setVisible(true);
        setVisible(false);
    }

    private void openChangeCodeFrame() {
        ChangeCodeFrame changeCodeFrame = new ChangeCodeFrame(userService, this);
        changeCodeFrame.setVisible(true);
        setVisible(false);
    }

    /**
     * Relies on getUser returning a user for an email that has just passed login, because the
     * result is dereferenced without a check.
     */
    private void openMainFrame(String email) {
        // 获取用户信息
        User user = userService.getUser(email);
        
        // 如果用户没有教育阶段，提示用户选择
        if (user.getType() == null || user.getType().isEmpty()) {
            String[] types = {"小学", "初中", "高中"};
            // Passing an options array makes showInputDialog offer a fixed choice, preselecting
            // the first stage. It returns the chosen element or null on cancel, and the cast to
            // String holds because every option is a String.
            String selectedType = (String) JOptionPane.showInputDialog(
                    this,
                    "欢迎 " + user.getUsername() + "!\n请选择您的教育阶段：",
                    "选择教育阶段",
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    types,
                    types[0]
            );
            
            if (selectedType != null) {
                // The stage is stored first. The local User is changed only if the service reports
                // success, so after a failure the in-memory type stays empty.
                boolean updated = userService.updateUserType(email, selectedType);
                if (updated) {
                    user.setType(selectedType); // 更新本地用户对象
                    JOptionPane.showMessageDialog(this,
                            "登录成功！\n教育阶段：" + selectedType,
                            "登录成功",
                            JOptionPane.INFORMATION_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(this,
                            "登录成功！\n但教育阶段设置失败",
                            "登录成功",
                            JOptionPane.WARNING_MESSAGE);
                }
            } else {
                // 用户取消选择，默认设置为"小学"
                userService.updateUserType(email, "小学");
                // On cancel the stage defaults to the first option. Unlike the branch above, the
                // local object is set whatever updateUserType returns.
                user.setType("小学"); // 更新本地用户对象
                JOptionPane.showMessageDialog(this,
                        "登录成功！\n已为您选择默认教育阶段：小学",
                        "登录成功",
                        JOptionPane.INFORMATION_MESSAGE);
            }
        } else {
            JOptionPane.showMessageDialog(
                    this,
                    "欢迎 " + user.getUsername() + "!\n登录成功。\n教育阶段：" + user.getType(),
                    "登录成功",
                    JOptionPane.INFORMATION_MESSAGE
            );
        }
        
        // 打开主应用窗口
        openMainApplicationWindow(user, userService);
    }

    /**
     * MainFrame gets the same User instance, including any type set just above, so its label shows
     * the current stage.
     */
    private void openMainApplicationWindow(User user, UserService userService) {
        // 创建并显示主应用窗口
        MainFrame mainFrame = new MainFrame(user, userService);
        mainFrame.setVisible(true);

        // 关闭登录窗口
        dispose();
    }
}
