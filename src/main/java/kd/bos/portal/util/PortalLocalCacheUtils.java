/*
 * Wraps one shared in-process memory cache for the portal, created lazily on the first put, get or
 * remove and reused afterwards through a static field. Entries live in the "params" namespace
 * under the "portal_localcache" key. The cache holds at most 5000 items, and its timeout of 600 is
 * applied as a time-to-live for stored data.
 */
package kd.bos.portal.util;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;

/**
 * 门户的本地缓存<br>
 */
public class PortalLocalCacheUtils
{
    private static LocalMemoryCache localcache;

    /**
     * 取得门户本地缓存的MemoryCache实例<br>
     */
    private static LocalMemoryCache getLocalMemoryCache()
    {
        CacheConfigInfo localconfig = new CacheConfigInfo();
        localconfig.setMaxItemSize(5000);// 最多缓存多少项
        localconfig.setTimeout(600);// 超时时间
        localconfig.setTimeToLive(true);// 设置为true 上面设定的超时时间会作为TTL来进行缓存数据存储。
        return CacheFactory.getCommonCacheFactory()
            .$getOrCreateLocalMemoryCache(
                "portal_localcache", // 本地服务器内存缓存的业务key，
                "params", // 设定缓存产品级命名空间。
                localconfig);// 设定缓存策略
    }

    /**
     * 设置缓存
     * 
     * @param key 键
     * @param obj 值
     */
    public static void put(String key, Object obj)
    {
        // Each public method repeats this lazy check, so any of them may be the first call.
        if (localcache == null)
            localcache = getLocalMemoryCache();

        localcache.put(key, obj);
    }

    /**
     * 获取缓存
     * 
     * @param key 键
     */
    public static Object get(String key)
    {
        if (localcache == null)
            localcache = getLocalMemoryCache();

        return localcache.get(key);
    }

    /**
     * 移除缓存
     * 
     * @param key 键
     */
    public static void remove(String key)
    {
        if (localcache == null)
            localcache = getLocalMemoryCache();

        // The cache API removes entries by key array, so the single key is wrapped.
        localcache.remove(new String[] {key});
    }
}
