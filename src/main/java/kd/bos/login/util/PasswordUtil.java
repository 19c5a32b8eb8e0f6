package kd.bos.login.util;

/**
 * 密码工具
 */
public class PasswordUtil {

    /**
     * 用户密码加密所用的盐：用户 id 本身（去掉首尾空白，空值为空串）
     *
     * @param userId 用户 id
     * @return 盐
     */
    public static String getCorrectUserIDSalt(String userId) {
        return userId == null ? "" : userId.trim();
    }
}
