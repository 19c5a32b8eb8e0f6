/*
 * Checks put, get, contains and remove of LoginCacheService, including expiry of an entry given a
 * timeout.
 */
package kd.bos.login.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.concurrent.TimeUnit;

import kd.bos.HostSetup;
import kd.bos.cache.CacheFactory;
import org.junit.jupiter.api.Test;

class LoginCacheServiceTest {

    @Test
    void putExpiresAndKeysCarryTheAccount() throws InterruptedException {
        HostSetup.login("1001");
        LoginCacheService cache = new LoginCacheService();

        cache.put("token", "abc", 200, TimeUnit.MILLISECONDS);
        cache.put("user", "u1");

        assertEquals("abc", cache.get("token"));
        // Keys are stored with the account id in front, so user is found as acct1user in the
        // LOGIN_DATA cache.
        assertEquals("u1", CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("LOGIN_DATA").get("acct1user"));
        // 300 ms is past the 200 ms timeout given to token.
        Thread.sleep(300);
        assertFalse(cache.contains("token"));
        cache.remove("user");
        assertNull(cache.get("user"));
    }
}
