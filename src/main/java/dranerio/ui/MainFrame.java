/*
 * Shows the menu reached after login: the user's name and current education stage, plus actions to
 * change the stage, start a self-test, open the profile, or log out. currentUser is the User
 * instance passed in by the caller, and a stage change is written to it in place after the service
 * stores it. The same object is then handed to ProfileFrame and SelTestFrame. Logging out and
 * opening the profile dispose this frame and build new ones, while the self-test only hides it and
 * passes it along, and reTryTest lets holders of this frame reopen the question-count prompt.
 */
package dranerio.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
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

import dranerio.model.User;
import dranerio.service.UserService;

public class MainFrame extends JFrame {
    /**
     * This is the caller's User instance. ChangeTypeListener changes its type in place, so the
     * change reaches every holder of that object.
     */
    private User currentUser;
    private UserService userService;
    /**
     * The label and button fields are kept because code outside InitializeUI changes them:
     * typeLabel via updateTypeDisplay, and changeTypeButton and mainPanel in LogoutListener.
     */
    private JLabel welcomeLabel;
    private JLabel typeLabel;
    private JButton changeTypeButton;
    private JPanel mainPanel;

    public MainFrame(User user, UserService userService) {
        this.currentUser = user;
        this.userService = userService;
        // The UI is built only after currentUser is assigned, because the labels read its name and
        // type during construction.
        InitializeUI();
    }

    private void InitializeUI(){
        //创建主框架
        setTitle("数学学习软件 - 菜单");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setSize(500, 400);
        setLocationRelativeTo(null); // 居中
        setResizable(false);

        JPanel titlePanel = new JPanel(new BorderLayout());
        mainPanel = new JPanel(new BorderLayout(10, 10));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

        // 欢迎标签
        welcomeLabel = new JLabel("欢迎" + currentUser.getUsername() + "!",JLabel.CENTER);
        welcomeLabel.setFont(new Font("微软雅黑", Font.BOLD, 24));
        // The type is joined into the text as is, so a null type would appear as the word "null".
        typeLabel = new JLabel("当前选择的测试题为" + currentUser.getType() + "难度",JLabel.CENTER);
        typeLabel.setFont(new Font("微软雅黑", Font.BOLD, 16));
        typeLabel.setForeground(Color.BLUE);
        titlePanel.add(welcomeLabel, BorderLayout.NORTH);
        titlePanel.add(typeLabel, BorderLayout.CENTER);
        mainPanel.add(titlePanel, BorderLayout.NORTH);

        // 中央按钮面板
        JPanel centerButtonPanel = new JPanel(new GridLayout(2, 1, 15, 15));
        // The wide side insets (50 px) narrow the two stacked buttons inside the 500 px window.
        centerButtonPanel.setBorder(BorderFactory.createEmptyBorder(30, 50, 30, 50));
        // 切换教育阶段按钮
        changeTypeButton = new JButton("切换教育阶段");
        changeTypeButton.setFont(new Font("微软雅黑", Font.BOLD, 18));
        changeTypeButton.setBackground(new Color(70, 130, 180));
        changeTypeButton.setForeground(Color.WHITE);
        changeTypeButton.setPreferredSize(new Dimension(200, 60));
        changeTypeButton.addActionListener(new ChangeTypeListener());
        // 自测按钮
        JButton selfTestButton = new JButton("自我测试");
        selfTestButton.setFont(new Font("微软雅黑", Font.BOLD, 18));
        selfTestButton.setBackground(new Color(34, 139, 34)); // 绿色
        selfTestButton.setForeground(Color.WHITE);
        selfTestButton.setPreferredSize(new Dimension(200, 60));
        selfTestButton.addActionListener(e -> openSelfTestFrame());

        centerButtonPanel.add(changeTypeButton);
        centerButtonPanel.add(selfTestButton);
        mainPanel.add(centerButtonPanel, BorderLayout.CENTER);

        // 底部按钮面板
        JPanel bottomButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 10));
        // 退出登录按钮
        JButton logoutButton = new JButton("退出登录");
        logoutButton.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        logoutButton.setBackground(Color.CYAN);
        logoutButton.setForeground(Color.WHITE);
        logoutButton.addActionListener(new LogoutListener());
        // 个人资料按钮
        JButton profileButton = new JButton("个人资料");
        profileButton.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        profileButton.setBackground(new Color(100, 149, 237)); // 浅蓝色
        profileButton.setForeground(Color.WHITE);
        profileButton.addActionListener(new ProfileListener());
        
        bottomButtonPanel.add(logoutButton);
        bottomButtonPanel.add(profileButton);
        mainPanel.add(bottomButtonPanel, BorderLayout.SOUTH);
        add(mainPanel);
    }

    // 切换教育阶段监听器
    private class ChangeTypeListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // These are the same three stages offered at login. The current type is passed as the
            // initial selection.
            String[] types = {"小学", "初中", "高中"};
            String selectedType = (String) JOptionPane.showInputDialog(
                MainFrame.this,
                "请选择需要切换的难度：",
                "选择难度",
                JOptionPane.QUESTION_MESSAGE,
                null,
                types,
                currentUser.getType()
            );
            
            // A null result means the dialog was cancelled, and nothing is changed. Picking the
            // already active stage still goes through the service.
            if (selectedType != null) {
                // 更新数据库中的用户教育阶段
                boolean updated = userService.updateUserType(currentUser.getEmail(), selectedType);
                if (updated) {
                    // 更新内存中的用户对象
                    currentUser.setType(selectedType);
                    // 显示切换成功消息
                    JOptionPane.showMessageDialog(
                        MainFrame.this,
                        "当前难度已更改为" + currentUser.getType(),
                        "切换成功",
                        JOptionPane.INFORMATION_MESSAGE
                    );
                    // 更新界面显示
                    updateTypeDisplay();
                } else {
                    // 显示失败消息
                    JOptionPane.showMessageDialog(
                        MainFrame.this,
                        "切换失败",
                        "错误",
                        JOptionPane.ERROR_MESSAGE
                    );
                }
            }
        }
    }

    // 更新用户类型显示
    private void updateTypeDisplay() {
        // This text must match the one built in InitializeUI, or the label would change format
        // after the first switch.
        typeLabel.setText("当前选择的测试题为" + currentUser.getType() + "难度");
    }

    // 退出登录监听器
    private class LogoutListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // 弹出确认对话框
            int result = JOptionPane.showConfirmDialog(
                MainFrame.this,
                "确定要退出登陆吗？",
                "退出登录",
                JOptionPane.YES_NO_OPTION
            );
            
            // Any answer other than YES, including closing the dialog, leaves the menu open.
            if (result == JOptionPane.YES_OPTION) {
                // 设置按钮和面板样式
                changeTypeButton.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(new Color(50, 100, 150), 1),
                    BorderFactory.createEmptyBorder(10, 20, 10, 20)
                ));
                changeTypeButton.setFocusPainted(false);
                mainPanel.setBackground(new Color(245, 245, 245));
                
                // 打开登录窗口
                LoginFrame loginFrame = new LoginFrame(userService);
                // The new login window is built from scratch with empty fields, because the
                // earlier one was disposed when this menu opened.
                loginFrame.setVisible(true);
                // 关闭菜单窗口
                MainFrame.this.dispose();
            }
        }
    }

    // 个人资料监听器
    private class ProfileListener implements ActionListener {
        @Override
    public void actionPerformed(ActionEvent e) {
            // The profile window receives the same User and service. This menu is disposed, and
            // ProfileFrame builds a new MainFrame when the user goes back.
            ProfileFrame profileFrame = new ProfileFrame(currentUser, userService);
            profileFrame.setVisible(true);
            MainFrame.this.dispose();
        }
    }

    // 打开自我测试窗口
    private void openSelfTestFrame() {
        // showInputDialog returns null on cancel, which ends the flow silently with no error
        // message.
        String input = JOptionPane.showInputDialog(
            this,
            "请输入题目数量：（10-30）",
            "题目数量",
            JOptionPane.QUESTION_MESSAGE);
        if(input == null){
            return;
        }
        try {
            // Trimming accepts input like " 15 ". Non-numeric text such as "abc" throws
            // NumberFormatException and is reported by the catch below.
            int num = Integer.parseInt(input.trim());
            // Both bounds are inclusive: 10 and 30 pass, while 9 and 31 are rejected.
            if(num<10 || num > 30){
                JOptionPane.showMessageDialog(this,
                        "题目数量应该在10-30之间！",
                        "错误",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            // 启动自测窗口
            SelTestFrame selTestFrame = new SelTestFrame(this,currentUser,userService,num);
            selTestFrame.setVisible(true);
            setVisible(false);
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this,
                    "请输入数字！",
                    "错误",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    // 重新开始自测
    public void reTryTest(){
        // Reruns the same prompt and range check. A new SelTestFrame is created only when the
        // entered number passes.
        openSelfTestFrame();
    }
}
