/*
 * Checks that getLoginLogDesc maps a known code to its text and returns an unknown code unchanged.
 */
package kd.bos.login.loginlog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LoginLogMultiLangTest {

    @Test
    void knownCodeGivesItsTextUnknownCodeItself() {
        assertEquals("登录成功", LoginLogMultiLang.getLoginLogDesc(LoginLogMultiLang.LOGINLOGMULTILANG_1));
        assertEquals("LOGINLOGMULTILANG_99", LoginLogMultiLang.getLoginLogDesc("LOGINLOGMULTILANG_99"));
    }
}
