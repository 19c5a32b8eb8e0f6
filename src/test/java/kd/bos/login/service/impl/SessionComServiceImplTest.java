/*
 * Tests the three ways SessionComServiceImpl ends sessions: every session of given users, those of
 * one client type, and chosen session ids. loggedIn() sets up what a login leaves: a userId on
 * each session and a JSON list of entries in LoginCacheService under tenant1_acct1_ plus the user
 * id. alive(), sessionsLeft() and exitMessage() read back whether a session still has a user,
 * which entries remain, and the exit text stored for a session.
 */
package kd.bos.login.service.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.HostSetup;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.instance.Instance;
import kd.bos.login.cache.LoginCacheService;
import kd.bos.login.service.dto.SessionUserInfo;
import kd.bos.login.util.cache.CacheLoginUtils;
import kd.bos.session.SessionDAOFactory;
import kd.bos.session.SessionInfo;
import org.junit.jupiter.api.Test;

class SessionComServiceImplTest {

    private final SessionComServiceImpl service = new SessionComServiceImpl();
    private final LoginCacheService cache = new LoginCacheService();

    /** Host side of a login: the session's attributes and its entry in the user's session list (null id: an entry without one). */
    private void loggedIn(String userId, String... sessionIdAndClient) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < sessionIdAndClient.length; i += 2) {
            // A null id adds an entry with only a client type, which has no session to end.
            if (sessionIdAndClient[i] == null) {
                list.add(SerializationUtils.toJsonString(Map.of("clientType", sessionIdAndClient[i + 1])));
                continue;
            }
            SessionDAOFactory.getSessionDAO(sessionIdAndClient[i]).setAttribute("userId", userId);
            list.add(SerializationUtils.toJsonString(Map.of("sessionId", sessionIdAndClient[i], "clientType", sessionIdAndClient[i + 1])));
        }
        // The list is stored as one JSON string whose items are themselves JSON strings.
        cache.put("tenant1_acct1_" + userId, SerializationUtils.toJsonString(list));
    }

    /**
     * A session counts as alive while its userId attribute is still set.
     */
    private static boolean alive(String sessionId) {
        return SessionDAOFactory.getSessionDAO(sessionId).getAttribute("userId") != null;
    }

    private String exitMessage(String type, String sessionId) {
        // Exit texts sit in a cache map per type, keyed by cluster name and session id.
        return cache.getMapValue(type, Instance.getClusterName() + "_" + sessionId);
    }

    private String[] sessionsLeft(String userId) {
        String[] list = CacheLoginUtils.getList("tenant1_acct1_" + userId);
        // Null when the user's list is gone, otherwise the session ids left, in list order.
        return list == null ? null : Arrays.stream(list).map(s -> SerializationUtils.fromJsonString(s, Map.class).get("sessionId")).toArray(String[]::new);
    }

    @Test
    void removeSessionByUserIdEndsEverySessionOfTheUsers() {
        HostSetup.login("4001");
        loggedIn("4001", "b4-u1", "WEB", null, "WEB", "b4-u2", "MOBILE-DD");
        loggedIn("4002", "b4-u3", "WEB");

        assertTrue(service.removeSessionByUserId(List.of("4001")));
        // The overload with a message and a flag stores that message under the empty type rather
        // than userDisable, as the check of b4-u3 shows.
        assertTrue(service.removeSessionByUserId(List.of("4002"), "password changed", true));

        assertFalse(alive("b4-u1") || alive("b4-u2") || alive("b4-u3"));
        // Both lists are removed outright, the id-less entry included.
        assertNull(sessionsLeft("4001"));
        assertNull(sessionsLeft("4002"));
        assertTrue(exitMessage("userDisable", "b4-u2").contains("被管理员禁用"));
        assertEquals("password changed", exitMessage("", "b4-u3"));
        // Ending a session also publishes its logout to the online-user queue.
        assertEquals(true, OnlineUserServiceImplTest.published("b4-u1")[0].get("logout"));
    }

    @Test
    void removeSessionByClientEndsOnlyThatClient() {
        HostSetup.login("4011");
        loggedIn("4011", "b4-c1", "WEB", "b4-c2", "MOBILE-DD", "b4-c3", "WEB", "b4-c4", "WEB-YZJ", "b4-c5", "MOBILE");
        SessionUserInfo user = new SessionUserInfo();
        user.setTenantId("tenant1");
        user.setAccountId("acct1");
        user.setUserId("4011");

        // With client type PC nothing is ended and the call returns false.
        assertFalse(service.removeSessionByClient(user, "PC"));
        // WEB ends only exact WEB entries; WEB-YZJ stays, and the remaining entries keep their
        // order.
        assertTrue(service.removeSessionByClient(user, "WEB"));
        assertArrayEquals(new String[]{"b4-c2", "b4-c4", "b4-c5"}, sessionsLeft("4011"));
        assertFalse(alive("b4-c1") || alive("b4-c3"));
        assertTrue(exitMessage("userDisable", "b4-c3").contains("被管理员禁用"));

        // THIRD_APP ends the entries with a code after the dash, MOBILE-DD and WEB-YZJ, and keeps
        // plain MOBILE.
        assertTrue(service.removeSessionByClient(user, "THIRD_APP"));
        assertArrayEquals(new String[]{"b4-c5"}, sessionsLeft("4011"));
        assertFalse(alive("b4-c2") || alive("b4-c4"));
        assertTrue(alive("b4-c5"));
    }

    @Test
    void removeSessionBySessionIdEndsThatSessionAndKeepsTheUsersOthers() {
        HostSetup.login("4021");
        loggedIn("4021", "b4-s1", "WEB", "b4-s2", "MOBILE");
        SessionInfo info = new SessionInfo();
        info.setGloableSessionId("b4-s1");
        info.setUserId("4021");

        // Only b4-s1 ends; the user's other session stays alive and listed, and the message is
        // stored under userDisable.
        assertTrue(service.removeSessionBySessionId(List.of(info), "kicked out"));

        assertFalse(alive("b4-s1"));
        assertTrue(alive("b4-s2"));
        assertArrayEquals(new String[]{"b4-s2"}, sessionsLeft("4021"));
        assertEquals("kicked out", exitMessage("userDisable", "b4-s1"));
        assertEquals(true, OnlineUserServiceImplTest.published("b4-s1")[0].get("logout"));
    }
}
