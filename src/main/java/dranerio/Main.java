/*
 * Starts the program by building a user service and opening the login window on the Swing event
 * thread.
 */
package dranerio;

import javax.swing.SwingUtilities;

import dranerio.service.UserService;
import dranerio.ui.LoginFrame;

public class Main {
    public static void main(String[] args) {
        // 在 Swing 事件线程中加载用户数据并打开登录窗口
        SwingUtilities.invokeLater(() -> new LoginFrame(new UserService()).setVisible(true));
    }
}
