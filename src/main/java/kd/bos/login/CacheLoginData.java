package kd.bos.login;

import java.util.concurrent.TimeUnit;

import kd.bos.login.cache.LoginCacheService;

/**
 * 登录缓存数据：按类型和 key 保存登录相关提示（如被迫下线原因），带过期时间
 */
public class CacheLoginData {

    private static final LoginCacheService cache = new LoginCacheService();

    /**
     * @param type 类型，如 userDisable
     * @param key key，如 集群名_sessionId
     * @param value 值
     * @param timeoutSeconds 过期时间，单位秒
     */
    public static void setAttribute(String type, String key, String value, int timeoutSeconds) {
        cache.put(type, key, value, timeoutSeconds, TimeUnit.SECONDS);
    }
}
