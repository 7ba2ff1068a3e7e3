/*
 * Exercises UserService against its users.json file under data: creation and repair on start,
 * registration by code, login, password reset and change, validation rules, and saving of stage
 * and name. Every test starts from an empty data folder. Persistence is checked by building a
 * second UserService that reads the same file.
 */
package dranerio.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// 测试在 surefire 的工作目录（target/test-run）下运行，data/users.json 与程序使用的是同一相对路径
class UserServiceTest {
    private static final Path DATA = Path.of("data");
    private static final String EMAIL = "pupil@qq.com";
    private static final String PASSWORD = "Abc123";

    /**
     * Paths are deleted deepest first, since File.delete cannot remove a directory that still
     * holds files.
     */
    @BeforeEach
    void clearData() throws IOException {
        if (Files.exists(DATA)) {
            try (Stream<Path> paths = Files.walk(DATA)) {
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    /**
     * registerUser stores a code for the address, and verifyUser, given the same code and a valid
     * password, completes the account. A failed assert here stops the calling test.
     */
    private static UserService registered() {
        UserService service = new UserService();
        assertTrue(service.registerUser(EMAIL, "123456"));
        assertTrue(service.verifyUser("小明", EMAIL, "123456", PASSWORD));
        return service;
    }

    @Test
    void startCreatesUsersFileWhenMissing() {
        new UserService();
        assertTrue(Files.exists(DATA.resolve("users.json")));
    }

    @Test
    void damagedUsersFileIsBackedUpAndRecreated() throws IOException {
        Files.createDirectories(DATA);
        // Invalid JSON found at start must be copied unchanged to users.json.bak. plus a suffix,
        // and users.json must be replaced by an empty array.
        Files.writeString(DATA.resolve("users.json"), "{ 损坏", StandardCharsets.UTF_8);

        UserService service = new UserService();

        try (Stream<Path> files = Files.list(DATA)) {
            Path backup = files.filter(p -> p.getFileName().toString().startsWith("users.json.bak."))
                    .findFirst().orElseThrow();
            assertEquals("{ 损坏", Files.readString(backup, StandardCharsets.UTF_8));
        }
        // trim allows a trailing newline after the empty array.
        assertEquals("[ ]", Files.readString(DATA.resolve("users.json")).trim());
        assertFalse(service.userExists(EMAIL));
    }

    @Test
    void registeredUserLogsInAndIsSavedForTheNextStart() {
        UserService service = registered();
        assertTrue(service.login(EMAIL, PASSWORD));

        // A fresh instance shares no state with the first one, so passing here means the account
        // was written to disk.
        UserService restarted = new UserService();
        assertTrue(restarted.login(EMAIL, PASSWORD));
        assertEquals("小明", restarted.getUser(EMAIL).getUsername());
        assertTrue(restarted.getUser(EMAIL).isVerified());
    }

    @Test
    void registrationAndLoginRefusals() {
        UserService service = new UserService();
        assertTrue(service.registerUser(EMAIL, "123456"));
        // The refusals before the successful verifyUser run while the address is still unverified;
        // the three after it run once it is verified.
        assertFalse(service.login(EMAIL, PASSWORD), "未验证的邮箱不能登录");
        assertFalse(service.verifyUser("小明", EMAIL, "654321", PASSWORD), "验证码错误");
        // abc123 has no capital letter, which the password rule requires.
        assertFalse(service.verifyUser("小明", EMAIL, "123456", "abc123"), "密码格式错误");
        assertFalse(service.verifyUser("小明", "other@qq.com", "123456", PASSWORD), "未发送验证码的邮箱");

        assertTrue(service.verifyUser("小明", EMAIL, "123456", PASSWORD));
        assertFalse(service.registerUser(EMAIL, "111111"), "已验证的邮箱不能再注册");
        assertFalse(service.login(EMAIL, "Abc1234"), "密码错误");
        assertFalse(service.login("other@qq.com", PASSWORD), "未注册的邮箱");
    }

    @Test
    void rightCodeStillRegistersAfterAWrongOne() {
        UserService service = new UserService();
        assertTrue(service.registerUser(EMAIL, "123456"));
        assertFalse(service.verifyUser("小明", EMAIL, "000000", PASSWORD));
        assertFalse(service.isUserExistsAndVerified(EMAIL));

        // A failed verifyUser leaves the address unverified and open to a new registerUser with a
        // code.
        assertTrue(service.registerUser(EMAIL, "123456"));
        assertTrue(service.verifyUser("小明", EMAIL, "123456", PASSWORD));
        assertTrue(service.login(EMAIL, PASSWORD));
    }

    @Test
    void resetCodeSetsANewPassword() {
        UserService service = registered();
        assertFalse(service.setPasswordResetCode("other@qq.com", "222222"));
        assertFalse(service.resetPasswordWithCode("other@qq.com", "222222", "Xyz789"));

        // A reset code is accepted only for a registered address, and only the matching code
        // changes the password; the old password then stops working.
        assertTrue(service.setPasswordResetCode(EMAIL, "222222"));
        assertFalse(service.resetPasswordWithCode(EMAIL, "333333", "Xyz789"));
        assertTrue(service.resetPasswordWithCode(EMAIL, "222222", "Xyz789"));
        assertTrue(service.login(EMAIL, "Xyz789"));
        assertFalse(service.login(EMAIL, PASSWORD));
    }

    @Test
    void changePasswordAnswers() {
        UserService service = registered();
        // The result codes, traced: 1 unknown address, 2 wrong current password, 3 new password
        // breaking the rules (xyz789 has no capital), 4 new password equal to the current one, 5
        // changed.
        assertEquals(1, service.changePassword("other@qq.com", PASSWORD, "Xyz789"));
        assertEquals(2, service.changePassword(EMAIL, "Wrong123", "Xyz789"));
        assertEquals(3, service.changePassword(EMAIL, PASSWORD, "xyz789"));
        assertEquals(4, service.changePassword(EMAIL, PASSWORD, PASSWORD));
        assertEquals(5, service.changePassword(EMAIL, PASSWORD, "Xyz789"));
        // A fresh instance logs in with the new password, so the change is saved at once.
        assertTrue(new UserService().login(EMAIL, "Xyz789"));
    }

    @Test
    void passwordAndEmailRules() {
        UserService service = new UserService();
        // Together these bound the rule: 6 to 10 characters with at least one capital, one
        // lowercase letter and one digit. Ab123 has 5 characters and Abcdef12345 has 11.
        assertTrue(service.validatePassword("Abc123"));
        assertTrue(service.validatePassword("Abcdef1234"));
        assertFalse(service.validatePassword("Ab123"), "少于6位");
        assertFalse(service.validatePassword("Abcdef12345"), "多于10位");
        assertFalse(service.validatePassword("abc123"), "没有大写字母");
        assertFalse(service.validatePassword("ABC123"), "没有小写字母");
        assertFalse(service.validatePassword("Abcdef"), "没有数字");

        // An address needs an @ with text before it; dots in the local part are allowed.
        assertTrue(service.isValidEmail("pupil.1@qq.com"));
        assertFalse(service.isValidEmail("pupil.qq.com"));
        assertFalse(service.isValidEmail("@qq.com"));
    }

    @Test
    void stageAndNameChangesAreSaved() {
        UserService service = registered();
        assertTrue(service.updateUserType(EMAIL, "初中"));
        assertTrue(service.updateUsername(EMAIL, "小红"));
        assertFalse(service.updateUserType("other@qq.com", "高中"));
        assertFalse(service.updateUsername("other@qq.com", "小刚"));

        // Both changes must survive a restart, read back through getUser.
        UserService restarted = new UserService();
        assertEquals("初中", restarted.getUser(EMAIL).getType());
        assertEquals("小红", restarted.getUser(EMAIL).getUsername());
    }
}
