/*
 * Shows the logged-in user's name and email, and lets them rename themselves, open a
 * password-change window, or go back to the menu. Every way back to the menu, the return button or
 * the title-bar close, builds a new MainFrame from the same User and service, because MainFrame
 * disposed itself when opening this frame. A rename is trimmed and validated, confirmed, and sent
 * to the service keyed by email, and the displayed name is updated only when the service reports
 * success.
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

import dranerio.model.User;
import dranerio.service.UserService;

public class ProfileFrame extends JFrame {
    /**
     * The User instance is the one MainFrame held. It is passed on unchanged to the password
     * window and to the new MainFrame.
     */
    private User user;
    private UserService userService;
    private JPanel mainPanel;
    /**
     * Kept as a field so the rename handler can update the shown name without rebuilding the
     * panel.
     */
    private JLabel usernameValue;
    
    public ProfileFrame(User user,UserService userService) {
        this.user = user;
        this.userService = userService;

        // windowClosing fires only on a user close request, not on dispose(), so the return
        // button's own dispose does not create a second MainFrame.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent windowEvent) {
                MainFrame mainFrame = new MainFrame(user, userService);
                mainFrame.setVisible(true);
            }
        });
        InitUI();
    }

    private void InitUI() {
        setTitle("个人资料");
        setSize(400, 300);
        // DISPOSE_ON_CLOSE releases only this window after the listener above has opened the menu,
        // so closing the profile does not end the program.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setLocationRelativeTo(null);
        setResizable(false);

        // 创建主面板
        mainPanel = new JPanel(new BorderLayout(10, 10));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

        // 标题
        JLabel titleLabel = new JLabel("个人资料", JLabel.CENTER);
        titleLabel.setFont(new Font("微软雅黑", Font.BOLD, 24));
        mainPanel.add(titleLabel, BorderLayout.NORTH);

        // 信息面板
        JPanel infoPanel = new JPanel(new GridLayout(3, 2, 10, 10));
        
        // 用户名标签和值
        JLabel usernameLabel = new JLabel("用户名：");
        usernameLabel.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        usernameValue = new JLabel(user.getUsername());
        usernameValue.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        // The grid has three rows but only two are filled (name and email), leaving the last row
        // blank.
        infoPanel.add(usernameLabel);
        infoPanel.add(usernameValue);

        // QQ邮箱标签和值
        JLabel mailLabel = new JLabel("QQ邮箱：");
        mailLabel.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        JLabel mailValue = new JLabel(user.getEmail());
        infoPanel.add(mailLabel);
        infoPanel.add(mailValue);
        
        mainPanel.add(infoPanel, BorderLayout.CENTER);

        // 按钮面板
        JPanel buttonPanel = new JPanel(new FlowLayout());
        
        JButton returnToMainButton = new JButton("返回");
        returnToMainButton.addActionListener(new returnToMainButtonListener());
        
        JButton changePasswordButton = new JButton("修改密码");
        changePasswordButton.addActionListener(e -> openChangePasswordFrame());
        
        JButton changeUsernameButton = new JButton("更改用户名");
        changeUsernameButton.addActionListener(new ChangeUsernameButtonListener());
        
        buttonPanel.add(returnToMainButton);
        buttonPanel.add(changePasswordButton);
        buttonPanel.add(changeUsernameButton);
        
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        
        add(mainPanel);
    }
    
    // 返回主界面监听器
    private class returnToMainButtonListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            MainFrame mainFrame = new MainFrame(user, userService);
            mainFrame.setVisible(true);
            ProfileFrame.this.dispose();
        }
    }

    private void openChangePasswordFrame() {
        // This frame is passed along and hidden rather than disposed, so it stays available to be
        // shown again.
        ChangePasswordFrame changePasswordFrame = new ChangePasswordFrame(user, userService, this);
        changePasswordFrame.setVisible(true);
        setVisible(false);
    }

    // 更改用户名监听器
    private class ChangeUsernameButtonListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            String newUsername = JOptionPane.showInputDialog(
                ProfileFrame.this,
                "请输入您的新用户名：",
                "修改用户名",
                JOptionPane.QUESTION_MESSAGE
            );

            // A null result means the dialog was cancelled, and it is ignored without a message.
            if(newUsername == null){
                return;
            }
            // The name is trimmed before both checks and before storing, so "  bob " is saved as
            // "bob", and input of only spaces counts as empty.
            newUsername = newUsername.trim();
            if(newUsername.isEmpty()){
                JOptionPane.showMessageDialog(
                        ProfileFrame.this,
                        "用户名不能为空！",
                        "错误",
                        JOptionPane.ERROR_MESSAGE
                );
                return;
            }
            // The comparison runs after trimming, so "bob " is treated as unchanged when the
            // current name is "bob".
            if(newUsername.equals(user.getUsername())){
                JOptionPane.showMessageDialog(
                        ProfileFrame.this,
                        "新用户名与原用户名相同！",
                        "提示",
                        JOptionPane.ERROR_MESSAGE
                );
                return;
            }
            int confirm = JOptionPane.showConfirmDialog(
                        ProfileFrame.this,
                        "确定要修改用户名为\"" + newUsername + "\"吗？",
                        "修改用户名",
                        JOptionPane.YES_NO_OPTION);

            // NO or closing the confirm dialog leaves both the store and the screen unchanged.
            if(confirm == JOptionPane.YES_OPTION){
                // The old name is captured before the service call so the failure branch can reset
                // the local User to it.
                String oldUsername = user.getUsername();
                boolean updated = userService.updateUsername(user.getEmail(), newUsername);
                if(updated){
                    // 更新界面显示
                    usernameValue.setText(newUsername);

                    // Only the label is set here. The success message is shown after the text has
                    // changed, so the dialog appears over the updated value.
                    JOptionPane.showMessageDialog(
                        ProfileFrame.this,
                        "修改成功！",
                        "成功",
                        JOptionPane.INFORMATION_MESSAGE
                    );
                }else{
                    // 回滚本地用户对象
                    user.setUsername(oldUsername);

                    JOptionPane.showMessageDialog(
                        ProfileFrame.this,
                        "修改失败！",
                        "错误",
                        JOptionPane.ERROR_MESSAGE
                    );
                }
            }
        }
    }
}
