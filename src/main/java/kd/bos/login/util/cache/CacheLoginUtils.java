/*
 * Reads and rewrites per-user session lists in the login cache. Each key holds one JSON array that
 * read parses in full. removeListObject writes the whole shortened array back under the same key.
 */
package kd.bos.login.util.cache;

import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.login.cache.LoginCacheService;

/**
 * 登录缓存中每个用户的会话列表：key 下保存一个 JSON 数组，元素为会话信息 JSON 串（含 sessionId、clientType）。
 */
public class CacheLoginUtils {

    private static final LoginCacheService cache = new LoginCacheService();

    /**
     * @return 用户的会话列表，没有时返回 null
     */
    public static String[] getList(String key) {
        List<String> list = read(key);
        // A missing value, an empty value and an empty array all give null, so callers test for
        // null rather than length.
        return list == null || list.isEmpty() ? null : list.toArray(new String[0]);
    }

    public static void removeList(String key) {
        cache.remove(key);
    }

    /**
     * 删除列表中下标为 index 的会话，其后的会话前移
     */
    public static void removeListObject(String key, int index) {
        List<String> list = read(key);
        // An out-of-range index leaves the cache untouched. Example: [a, b, c] with index 1 is
        // stored back as [a, c].
        if (list != null && index >= 0 && index < list.size()) {
            list.remove(index);
            cache.put(key, SerializationUtils.toJsonString(list));
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> read(String key) {
        String json = cache.get(key);
        if (json == null || json.isEmpty()) {
            return null;
        }
        // The list comes back untyped, and its elements are treated as strings.
        return SerializationUtils.fromJsonString(json, List.class);
    }
}
