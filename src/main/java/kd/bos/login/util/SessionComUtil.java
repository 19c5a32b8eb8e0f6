/*
 * Shared session helpers. getCacheKey builds per-user cache keys from tenant, account and user
 * ids. getClients reads client and third-party app types from a properties resource that is loaded
 * once when the class initializes. It groups keys of the form TYPE.code.attribute into a sorted
 * map from each code to that code's attributes.
 */
package kd.bos.login.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.service.dto.SessionUserInfo;

/**
 * 会话管理公用方法：用户会话缓存 key，客户端类型与第三方应用类型（读取 /session-clients.properties）
 */
public class SessionComUtil {

    private static final String CLIENTS_RESOURCE = "/session-clients.properties";

    private static final Log logger = LogFactory.getLog(SessionComUtil.class);

    /**
     * A missing or unreadable resource only logs an error and leaves the set empty, so getClients
     * then returns an empty map instead of failing.
     */
    private static final Properties clients = loadClients();

    /**
     * @return 用户会话列表的缓存 key：租户_账套_用户
     */
    public static String getCacheKey(SessionUserInfo userInfo) {
        // Example: tenant1, 100001, 1001 gives "tenant1_100001_1001". A null field appears as
        // "null".
        return userInfo.getTenantId() + "_" + userInfo.getAccountId() + "_" + userInfo.getUserId();
    }

    public static List<String> getCacheKey(List<SessionUserInfo> userInfos) {
        return userInfos.stream().map(SessionComUtil::getCacheKey).collect(Collectors.toList());
    }

    /**
     * 配置行形如 CLIENT_TYPE.WEB.name=Web
     *
     * @param type CLIENT_TYPE 或 THIRD_APP_TYPE
     * @return 类型编码 -> 该类型的属性（如 name）
     */
    public static Map<String, Map<String, String>> getClients(String type) {
        // TreeMaps sort codes and attributes by name. A new map is built on every call.
        Map<String, Map<String, String>> result = new TreeMap<>();
        String prefix = type + ".";
        for (String name : clients.stringPropertyNames()) {
            // Looks for the dot that ends the code, starting right after the prefix.
            int dot = name.indexOf('.', prefix.length());
            // Requiring dot beyond the prefix length rejects an empty code and keys with no
            // further dot. Example: under CLIENT_TYPE, "CLIENT_TYPE.WEB.name=Web" gives WEB →
            // {name=Web}. The attribute is everything after that dot, so it may itself contain
            // dots.
            if (name.startsWith(prefix) && dot > prefix.length()) {
                result.computeIfAbsent(name.substring(prefix.length(), dot), k -> new TreeMap<>())
                        .put(name.substring(dot + 1), clients.getProperty(name));
            }
        }
        return result;
    }

    private static Properties loadClients() {
        Properties properties = new Properties();
        try (InputStream in = SessionComUtil.class.getResourceAsStream(CLIENTS_RESOURCE)) {
            if (in == null) {
                logger.error("client type settings not found: " + CLIENTS_RESOURCE);
            } else {
                // Read as UTF-8 rather than the ISO-8859-1 that Properties uses for raw streams,
                // so non-Latin names load unescaped.
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            logger.error("read client type settings failed", e);
        }
        return properties;
    }
}
