/*
 * Tests password checks against a user's password strategy, where verifyPwdByStrategy returns a
 * map with success and, on failure, msg. Helpers save a strategy record, and a user whose history
 * holds salted SHA-256 digests of old passwords. The rules covered are minimum length, required
 * character kinds, mixed case, reuse of recent passwords, weak passwords and a user with no
 * strategy.
 */
package kd.bos.portal.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import kd.bos.HostSetup;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;

class PswStrategyCommonUtilTest {

    /**
     * Letters, numbers and special characters are required in every strategy saved here; only
     * length, case, repeat count and the weak-password flag vary.
     */
    private static Object strategy(int minLength, boolean caseLetter, int repeatTimes, boolean weak) {
        return HostSetup.save("perm_pswstrategy", "minlength", minLength, "isletter", true, "isnumber", true,
                "isspecial", true, "hascaseletter", caseLetter, "repeattimes", repeatTimes, "weakpsw", weak,
                "logincheckstgy", "").getPkValue();
    }

    /**
     * The user is saved twice because the history digests need the generated id. For id 5 and
     * "Old#1" the entry is sha256Hex("Old#15"), and entries are joined by commas in the given
     * order.
     */
    private static long user(Object strategy, String... oldPasswords) {
        long id = (Long) HostSetup.save("bos_user", "pswhisstr", "").getPkValue();
        StringBuilder history = new StringBuilder();
        for (String old : oldPasswords) {
            history.append(history.length() == 0 ? "" : ",").append(DigestUtils.sha256Hex(old + id));
        }
        HostSetup.save("bos_user", "id", id, "pswstrategy", strategy, "pswhisstr", history.toString());
        return id;
    }

    private static boolean ok(long user, String password) {
        return (Boolean) PswStrategyCommonUtil.verifyPwdByStrategy(user, password).get("success");
    }

    private static String msg(long user, String password) {
        return (String) PswStrategyCommonUtil.verifyPwdByStrategy(user, password).get("msg");
    }

    @Test
    void currentUsersPasswordMeetingTheStrategyPasses() {
        HostSetup.login(String.valueOf(user(strategy(8, true, 0, false))));

        // The one-argument overload checks against the logged-in user. A passing password yields a
        // map holding only success=true.
        assertEquals(Map.of("success", true), PswStrategyCommonUtil.verifyPwdByStrategy("Good#Pass1"));
    }

    @Test
    void eachRuleIsChecked() {
        long user = user(strategy(8, true, 0, false));
        // "ab" is too short, and the message ends with the full rule text: length 8 and all
        // character kinds.
        assertTrue(msg(user, "ab").endsWith("长度不能小于8个字符，需要包含数字、大小写字母、特殊字符。"));
        // "Good#Pas" has 8 characters but no digit.
        assertFalse(ok(user, "Good#Pas"));
        // No upper-case letter.
        assertFalse(ok(user, "good#pass1"));
        // No special character.
        assertFalse(ok(user, "GoodPass1"));
        // Exactly 8 characters with every kind passes.
        assertTrue(ok(user, "Good#Pas1"));

        long anyCase = user(strategy(0, false, 0, false));
        // Without case or length rules, the message names only digits, letters and special
        // characters; "1234#" fails for lacking a letter.
        assertEquals("新密码需要包含数字、字母、特殊字符。", msg(anyCase, "1234#"));
        assertTrue(ok(anyCase, "1a#"));
    }

    @Test
    void lastNPasswordsAndWeakPasswordsAreRefused() {
        // With repeattimes 2, the last two history entries, Old#2 and Old#3, are refused and Old#1
        // is accepted.
        long user = user(strategy(0, false, 2, true), "Old#1", "Old#2", "Old#3");
        assertTrue(msg(user, "Old#3").endsWith("不能与前2次旧密码一致。"));
        assertFalse(ok(user, "Old#2"));
        assertTrue(ok(user, "Old#1"));

        // Saving a weak-password record makes that exact password fail with the weak-password
        // message.
        HostSetup.save("perm_weakpsw", "psw", "Weak#Pw9");
        assertEquals("新密码不能是弱口令。", msg(user, "Weak#Pw9"));
    }

    @Test
    void userWithoutStrategyFails() {
        // user(null) saves the user without a strategy, so the result is a failure with the
        // message asking for one to be set first.
        Map<String, Object> result = PswStrategyCommonUtil.verifyPwdByStrategy(user(null), "Good#Pass1");

        assertEquals(false, result.get("success"));
        assertEquals("保存失败，用户未设置密码策略，请返回上一步设置密码策略后再操作。", result.get("msg"));
    }
}
