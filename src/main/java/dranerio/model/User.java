/*
 * Holds one account as a mutable bean: its email, password hash, verification code, username, type
 * and a verified flag, each read and written through a plain getter and setter.
 */
package dranerio.model;

public class User {
    private String email;
    private String passwordHash;
    private String verificationCode;
    private String username;
    private String type;
    /**
     * Defaults to false under both constructors, so every new account starts unverified until
     * setVerified(true) is called.
     */
    private boolean verified;

    // Jackson 读取 data/users.json 时使用
    public User() {
    }

    /**
     * Sets only email, hash and code; username and type stay null until their setters run.
     */
    public User(String email, String passwordHash, String verificationCode) {
        this.email = email;
        this.passwordHash = passwordHash;
        this.verificationCode = verificationCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPasswordHash() {
        return passwordHash;
    }

    public void setPasswordHash(String passwordHash) {
        this.passwordHash = passwordHash;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
