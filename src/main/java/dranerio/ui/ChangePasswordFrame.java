/*
 * Window for changing the signed-in user's password from the profile screen. The change button
 * compares the two new-password fields locally, then passes the user's email with the old and new
 * passwords to UserService.changePassword and maps its integer result to a message: 1 to 4 each
 * name a failure, and any other value counts as success. Success, cancel or closing the window
 * shows the profile frame again and disposes this one.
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import dranerio.model.User;
import dranerio.service.UserService;

public class ChangePasswordFrame extends JFrame {
    // 所需对象
    private User user;
    private UserService userService;
    private ProfileFrame profileFrame; // 用于返回
    
    // UI组件
    private JPasswordField oldPasswordField;     // 旧密码
    private JPasswordField newPasswordField;     // 新密码
    private JPasswordField confirmPasswordField; // 确认新密码
    
    // 构造方法
    public ChangePasswordFrame(User user, UserService userService, ProfileFrame profileFrame) {
        // The close listener captures the profileFrame argument, while the button listeners read
        // these fields only when clicked.
        this.user = user;
        this.userService = userService;
        this.profileFrame = profileFrame;
        
        // 设置窗口关闭事件
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent windowEvent) {
                // Only restores the profile window; DISPOSE_ON_CLOSE, set in InitUI, disposes this
                // frame itself.
                profileFrame.setVisible(true);
            }
        });
        
        InitUI();
    }
    
    // 初始化UI
    private void InitUI() {
        // Layout: title on top, a three-row grid of labels and password fields with the format
        // hint under it, and the two buttons at the bottom.
        setTitle("修改密码");
        setSize(400, 300);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setLocationRelativeTo(null);
        setResizable(false);
        
        // 创建主面板
        JPanel mainPanel = new JPanel(new BorderLayout(10, 10));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        
        // 标题
        JLabel titleLabel = new JLabel("修改密码", JLabel.CENTER);
        titleLabel.setFont(new Font("微软雅黑", Font.BOLD, 24));
        mainPanel.add(titleLabel, BorderLayout.NORTH);
        
        // 信息面板
        JPanel infoPanel = new JPanel(new GridLayout(3, 2, 10, 10)); // 3行2列
        // 旧密码
        JLabel oldPasswordLabel = new JLabel("请输入旧密码：");
        oldPasswordLabel.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        oldPasswordField = new JPasswordField();
        infoPanel.add(oldPasswordLabel);
        infoPanel.add(oldPasswordField);
        
        JLabel newPasswordLabel = new JLabel("请输入新密码：");
        newPasswordLabel.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        newPasswordField = new JPasswordField();
        infoPanel.add(newPasswordLabel);
        infoPanel.add(newPasswordField);
        
        // 确认新密码
        JLabel confirmPasswordLabel = new JLabel("请再次输入新密码：");
        confirmPasswordLabel.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        confirmPasswordField = new JPasswordField();
        infoPanel.add(confirmPasswordLabel);
        infoPanel.add(confirmPasswordField);
        
        // 添加密码格式提示
        JLabel infoLabel = new JLabel("密码需要包含大小写字母以及数字，6-10位。");
        infoLabel.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        
        // 将信息面板添加到主面板
        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(infoPanel, BorderLayout.CENTER);
        centerPanel.add(infoLabel, BorderLayout.SOUTH);
        mainPanel.add(centerPanel, BorderLayout.CENTER);
        
        // 按钮面板
        JPanel buttonPanel = new JPanel(new FlowLayout());
        // 修改按钮
        JButton changeButton = new JButton("修改");
        // Only this button runs the password update; cancel skips every check and just returns.
        changeButton.addActionListener(new ChangeButtonListener());
        // 取消按钮
        JButton cancelButton = new JButton("取消并返回");
        cancelButton.addActionListener(e -> returnToProfileFrame());
        buttonPanel.add(changeButton);
        buttonPanel.add(cancelButton);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH); 
        add(mainPanel);
    }
    
    // 辅助方法
    // 返回个人资料编辑界面
    private void returnToProfileFrame() {
        // Used by cancel and by a successful change; every failure keeps the window open with the
        // entered values.
        profileFrame.setVisible(true);
        dispose();
    }

    private class ChangeButtonListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // No field is checked for emptiness here; empty new and confirm fields, for example,
            // pass the equality test below and reach changePassword, whose result decides the
            // message.
            String oldPassword = new String(oldPasswordField.getPassword());
            String newPassword = new String(newPasswordField.getPassword());
            String confirmPassword = new String(confirmPasswordField.getPassword());
            
            // 验证新密码和确认密码是否一致
            if (!newPassword.equals(confirmPassword)) {
                JOptionPane.showMessageDialog(ChangePasswordFrame.this, 
                    "两次输入的密码不相同！", "错误", JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            // 修改密码并根据返回码提示结果
            int changed = userService.changePassword(user.getEmail(), oldPassword, newPassword);
            // Result codes: 1 account problem, 2 wrong old password, 3 new password in the wrong
            // format, 4 new password equal to the old; each shows its error and keeps the window
            // open. Any other value, 0 for example, falls through to the success message.
            if (changed == 1) {
                JOptionPane.showMessageDialog(ChangePasswordFrame.this, 
                "修改失败！用户账户异常！", "错误", JOptionPane.ERROR_MESSAGE);
                return;
            } else if (changed == 2) {
                JOptionPane.showMessageDialog(ChangePasswordFrame.this, 
                "修改失败！旧密码输入有误！", "错误", JOptionPane.ERROR_MESSAGE);
                return; 
            } else if (changed == 3) {
                JOptionPane.showMessageDialog(ChangePasswordFrame.this, 
                "修改失败！新密码的格式有误！密码必须为6-10位，且包含大小写字母和数字", "错误", JOptionPane.ERROR_MESSAGE);
                return; 
            } else if (changed == 4) {
                JOptionPane.showMessageDialog(ChangePasswordFrame.this, 
                "修改失败！旧密码与新密码一致！", "错误", JOptionPane.ERROR_MESSAGE);
                return; 
            }
            
            JOptionPane.showMessageDialog(ChangePasswordFrame.this, 
                    "修改成功！", "成功", JOptionPane.INFORMATION_MESSAGE);
            returnToProfileFrame();
        }
    }
}
