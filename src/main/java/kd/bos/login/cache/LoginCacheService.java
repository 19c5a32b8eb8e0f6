/*
 * Wraps one region of a distributed cache and puts the current request's account id in front of
 * every key. Entries of different accounts stay apart even when callers use the same key. The
 * no-argument constructor uses the LOGIN_DATA region, and the other takes the region name.
 * Single-key methods store plain strings, while the two-key methods store fields inside a map held
 * under the prefixed outer key.
 */
package kd.bos.login.cache;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 登录缓存，统一登录缓存服务方式
 */
public class LoginCacheService {
    private DistributeSessionlessCache cache;
    /**
     * 日志
     */
    private static Log logger = LogFactory.getLog(LoginCacheService.class);

    public LoginCacheService(String region) {
        // Both constructors pass the same high-availability policy, with both flags true.
        cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(region, new DistributeCacheHAPolicy(true, true));
    }

    public LoginCacheService() {
        cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("LOGIN_DATA", new DistributeCacheHAPolicy(true, true));
    }

    /**
     * 获取请求的账户id
     *
     */
    private String getAccountId() {
        // If reading the account id throws, the error is logged and an empty string is returned,
        // so the cache call still goes ahead instead of failing.
        try {
            return RequestContext.get().getAccountId();
        } catch (Exception ex) {
            logger.error(ex);
        }
        return "";
	}

	public void put(String key, String value, int time, TimeUnit timeUnit) {
		// Example: with account id "100" and key "token", the entry is stored as "100token". Every
		// other method builds its key the same way, so reads must go through this class to find
		// it.
		cache.put(getAccountId() + key, value, time, timeUnit);
	}

	public void put(String key, String value, int time) {
		// The time is taken as seconds.
		cache.put(getAccountId() + key, value, time, TimeUnit.SECONDS);
	}

	public void put(String key, String value) {
		cache.put(getAccountId() + key, value);
	}

	public void expireAfter(String key, int time) {
		cache.expireAfter(getAccountId() + key, time);
	}

	public void expireAfter(String key, int time, TimeUnit timeUnit) {
		cache.expireAfter(getAccountId() + key, time, timeUnit);
	}

	public void put(String account, String key, String value, int time, TimeUnit timeUnit) {
		// Here account names the outer map and key names a field inside it; only the outer name
		// gets the account-id prefix.
		cache.put(getAccountId() + account, key, value, time, timeUnit);
	}

	public void putMap(String account, Map<String, String> fieldValue, int time, TimeUnit timeUnit) {
		// Stores all the given fields at once under the prefixed outer key, with one expiry for
		// the whole map.
		cache.put(getAccountId() + account, fieldValue, time, timeUnit);
	}

	public void remove(String key) {
		cache.remove(getAccountId() + key);
	}

	public void remove(String account, String key) {
		cache.remove(getAccountId() + account, key);
	}

	public boolean contains(String key) {
		return cache.contains(getAccountId() + key);
	}

	public String get(String key) {
		return cache.get(getAccountId() + key);
	}

	public String get(String account, String key) {
		return cache.get(getAccountId() + account, key);
	}

    /**
     * Does the same lookup as get(account, key).
     */
    public String getMapValue(String account, String key) {
        return cache.get(getAccountId() + account, key);
    }

}
