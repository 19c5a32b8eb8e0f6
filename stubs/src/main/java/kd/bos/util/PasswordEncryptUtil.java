package kd.bos.util;

import org.apache.commons.codec.digest.DigestUtils;

/** Stand-in for the platform's kd.bos.util.PasswordEncryptUtil: a salted hash is the SHA-256 hex of password + salt. */
public class PasswordEncryptUtil {

    public static boolean checkPasswordWithSalt(String salt, String password, String encryptedPassword) {
        if (password == null || encryptedPassword == null) {
            return false;
        }
        return DigestUtils.sha256Hex(password + (salt == null ? "" : salt)).equalsIgnoreCase(encryptedPassword);
    }
}
