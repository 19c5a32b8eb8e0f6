package kd.bos.login.util.cache;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.login.cache.LoginCacheService;

/**
 * 登录缓存中每个用户的会话列表：key 下保存一个 JSON 数组，元素为会话信息 JSON 串（含 sessionId、clientType）。
 * removeListObject 只把该位置置空，下次 getList 时才去掉空位，
 * 所以调用方按一次 getList 得到的下标逐个删除时，下标始终对应原来的会话。
 */
public class CacheLoginUtils {

    private static final LoginCacheService cache = new LoginCacheService();

    /**
     * @return 用户的会话列表，没有时返回 null
     */
    public static String[] getList(String key) {
        List<String> list = read(key);
        if (list == null) {
            return null;
        }
        if (list.removeIf(Objects::isNull)) {
            if (list.isEmpty()) {
                cache.remove(key);
            } else {
                cache.put(key, SerializationUtils.toJsonString(list));
            }
        }
        return list.isEmpty() ? null : list.toArray(new String[0]);
    }

    public static void removeList(String key) {
        cache.remove(key);
    }

    /**
     * 删除上次 getList 结果中下标为 index 的会话
     */
    public static void removeListObject(String key, int index) {
        List<String> list = read(key);
        if (list != null && index >= 0 && index < list.size()) {
            list.set(index, null);
            cache.put(key, SerializationUtils.toJsonString(list));
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> read(String key) {
        String json = cache.get(key);
        if (json == null || json.isEmpty()) {
            return null;
        }
        return SerializationUtils.fromJsonString(json, List.class);
    }
}
