/*
 * Keeps user accounts in memory keyed by email and rewrites the whole set to data/users.json as
 * JSON after each change. Registration stores an unverified user with a placeholder BCrypt hash
 * and a code timestamp. verifyUser then checks the code and its ten-minute window before setting
 * the real password, username and verified flag, and password reset reuses the same
 * code-and-timestamp check. Code timestamps live only in memory, so codes issued before a new
 * UserService is built are refused.
 */
package dranerio.service;

import at.favre.lib.crypto.bcrypt.BCrypt;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dranerio.model.User;

public class UserService {
    /**
     * Relative path, resolved against the process's working directory.
     */
    private static final String USERS_FILE = "data/users.json";
    private static final long VERIFICATION_CODE_EXPIRY_MINUTES = 10;

    private Map<String, User> users;
    /**
     * Issue time of each pending code; this map is not written to the file.
     */
    private Map<String, LocalDateTime> verificationCodeTimestamps;
    private ObjectMapper objectMapper;

    public UserService() {
        this.users = new ConcurrentHashMap<>();
        this.verificationCodeTimestamps = new ConcurrentHashMap<>();
        // The JavaTimeModule registered below lets the mapper read and write java.time values such
        // as LocalDateTime.
        this.objectMapper = new ObjectMapper();
        // 注册 Java 8 日期时间模块
        objectMapper.registerModule(new JavaTimeModule());
        loadUsers();
    }

    private void loadUsers() {
        try {
            // A missing or empty file is replaced by an empty JSON array, since the map is still
            // empty when saveUsers runs.
            File file = new File(USERS_FILE);
            // 检查文件是否存在且不为空
            if (file.exists() && file.length() > 0) {
                User[] userArray = objectMapper.readValue(file, User[].class);
                for (User user : userArray) {
                    // A later entry with the same email replaces an earlier one.
                    users.put(user.getEmail(), user);
                }
                System.out.println("成功加载 " + userArray.length + " 个用户");
            } else {
                // 文件不存在或为空，创建新文件
                saveUsers();
                System.out.println("创建新的用户数据文件");
            }
        } catch (IOException e) {
            System.err.println("加载用户数据失败: " + e.getMessage());
            // 如果文件损坏，备份并重新创建
            backupAndRecreateFile();
        }
    }

    private void backupAndRecreateFile() {
        try {
            File file = new File(USERS_FILE);
            if (file.exists()) {
                File backup = new File(USERS_FILE + ".bak." + System.currentTimeMillis());
                file.renameTo(backup);
                System.err.println("损坏的文件已备份为: " + backup.getName());
            }
            // The failed read put no users in the map, so the new file holds an empty array.
            saveUsers();
            System.out.println("已重新创建用户数据文件");
        } catch (Exception e) {
            System.err.println("备份文件失败: " + e.getMessage());
        }
    }

    private void saveUsers() {
        try {
            File file = new File(USERS_FILE);
            // 确保父目录存在
            file.getParentFile().mkdirs();
            // Write failures are only logged, so callers such as registerUser still return true.
            objectMapper.writerWithDefaultPrettyPrinter().writeValue(file, users.values().toArray(new User[0]));
        } catch (IOException e) {
            System.err.println("保存用户数据失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns false only for an existing verified account. An unverified entry for the same email
     * is replaced, which also restarts its code window.
     */
    public boolean registerUser(String email, String verificationCode) {
        if (isUserExistsAndVerified(email)) {
            return false; // 用户已存在
        }

        // 使用 BCrypt 哈希一个临时密码，不使用空字符串
        String tempPasswordHash = BCrypt.withDefaults().hashToString(12, "temp".toCharArray());
        // The placeholder hash cannot be used to log in, because login refuses unverified users.
        User user = new User(email, tempPasswordHash, verificationCode);
        users.put(email, user);
        verificationCodeTimestamps.put(email, LocalDateTime.now());
        saveUsers();
        return true;
    }

    /**
     * Checks run in order: code match, code age, then password rules. Any failure returns false
     * and leaves the user unchanged.
     */
    public boolean verifyUser(String username, String email, String verificationCode, String password) {
        User user = users.get(email);
        if (user == null || !user.getVerificationCode().equals(verificationCode)) {
            return false;
        }

        // 检查验证码是否过期
        LocalDateTime codeTime = verificationCodeTimestamps.get(email);
        // A code stamped at minute 0 is accepted up to minute 10 and refused after that.
        if (codeTime == null || codeTime.plusMinutes(VERIFICATION_CODE_EXPIRY_MINUTES).isBefore(LocalDateTime.now())) {
            return false; // 验证码过期
        }

        // 验证密码格式
        if (!validatePassword(password)) {
            return false;
        }

        // 设置实际密码
        String passwordHash = BCrypt.withDefaults().hashToString(12, password.toCharArray());
        user.setPasswordHash(passwordHash);
        user.setUsername(username);
        user.setVerified(true);
        // Dropping the timestamp makes the same code fail any later check.
        verificationCodeTimestamps.remove(email);
        saveUsers();
        return true;
    }

    public boolean login(String email, String password) {
        User user = users.get(email);
        if (user == null || !user.isVerified()) {
            return false;
        }

        BCrypt.Result result = BCrypt.verifyer().verify(password.toCharArray(), user.getPasswordHash());
        return result.verified;
    }

    /**
     * Returns 1 for no such user, 2 for a wrong old password, 3 for a new password that fails
     * validatePassword, 4 for an unchanged password, and 5 on success, checked in that order.
     */
    public int changePassword(String email, String oldPassword, String newPassword) {
        User user = users.get(email);
        if (user == null) {
            return 1; // 用户不存在
        }

        BCrypt.Result result = BCrypt.verifyer().verify(oldPassword.toCharArray(), user.getPasswordHash());
        if (!result.verified) {
            return 2; // 原密码错误
        }

        if (!validatePassword(newPassword)) {
            return 3; // 密码格式错误
        }

        if (oldPassword.equals(newPassword)) {
            return 4; // 新旧密码相同
        }

        String newPasswordHash = BCrypt.withDefaults().hashToString(12, newPassword.toCharArray());
        user.setPasswordHash(newPasswordHash);
        saveUsers();
        return 5; // 密码更新成功
    }

    /**
     * Overwrites any earlier code and restarts its ten-minute window.
     */
    public boolean setPasswordResetCode(String email, String verificationCode) {
        User user = users.get(email);
        if (user == null) {
            return false;
        }

        user.setVerificationCode(verificationCode);
        verificationCodeTimestamps.put(email, LocalDateTime.now());
        saveUsers();
        return true;
    }

    /**
     * Applies the same code and expiry checks as verifyUser, but leaves the username and verified
     * flag as they are.
     */
    public boolean resetPasswordWithCode(String email, String verificationCode, String newPassword) {
        User user = users.get(email);
        if (user == null) {
            return false;
        }

        if (!user.getVerificationCode().equals(verificationCode)) {
            return false;
        }

        // 检查验证码是否过期
        LocalDateTime codeTime = verificationCodeTimestamps.get(email);
        if (codeTime == null || codeTime.plusMinutes(VERIFICATION_CODE_EXPIRY_MINUTES).isBefore(LocalDateTime.now())) {
            return false; // 验证码过期
        }

        if (!validatePassword(newPassword)) {
            return false;
        }

        String newPasswordHash = BCrypt.withDefaults().hashToString(12, newPassword.toCharArray());
        user.setPasswordHash(newPasswordHash);
        verificationCodeTimestamps.remove(email);
        saveUsers();
        return true;
    }

    /**
     * MultipleChoiceGenerator recognises "小学", "初中" and "高中"; any other value keeps its previously
     * chosen question generator.
     */
    public boolean updateUserType(String email, String type) {
        User user = users.get(email);
        if (user == null) {
            return false;
        }
        
        user.setType(type);
        saveUsers();
        return true;
    }

    /**
     * Requires 6 to 10 characters with at least one upper-case letter, one lower-case letter and
     * one digit: "Abc123" passes, while "abc123" and "Abcdefghij1" fail.
     */
    public boolean validatePassword(String password) {
        if (password.length() < 6 || password.length() > 10) {
            return false;
        }

        boolean hasUpper = false;
        boolean hasLower = false;
        boolean hasDigit = false;

        for (char c : password.toCharArray()) {
            if (Character.isUpperCase(c)) hasUpper = true;
            if (Character.isLowerCase(c)) hasLower = true;
            if (Character.isDigit(c)) hasDigit = true;
        }

        return hasUpper && hasLower && hasDigit;
    }

    /**
     * True for unverified entries as well; isUserExistsAndVerified also requires the verified
     * flag.
     */
    public boolean userExists(String email) {
        return users.containsKey(email);
    }

    public boolean isUserExistsAndVerified(String email) {
        User user = users.get(email);
        return user != null && user.isVerified();
    }

    public boolean updateUsername(String email, String newUsername) {
        User user = users.get(email);
        if (user == null) {
            return false;
        }
        
        user.setUsername(newUsername);
        saveUsers();
        return true;
    }

    public boolean isValidEmail(String email) {
        // Needs one or more letters, digits, "+", "_", "." or "-" before the "@" and at least one
        // character after it, so "a.b@x" passes.
        return email.matches("^[A-Za-z0-9+_.-]+@(.+)$");
    }

    /**
     * Returns the stored object itself, so changes made through it reach the file only on the next
     * save by another method.
     */
    public User getUser(String email) {
        // 使用线程安全的ConcurrentHashMap获取用户
        return users.get(email);
    }
}
