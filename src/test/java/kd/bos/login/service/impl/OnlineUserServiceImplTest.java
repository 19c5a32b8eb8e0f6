/*
 * Tests that OnlineUserServiceImpl publishes a login and then a logout message about a session to
 * svc_onlineuser_queue. published() parses each queued message from JSON and keeps those for one
 * session; the session-removal tests reuse it.
 */
package kd.bos.login.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.encrypt.Encrypters;
import kd.bos.mq.MQFactory;
import kd.bos.session.SessionDAO;
import kd.bos.session.SessionDAOFactory;
import org.junit.jupiter.api.Test;

class OnlineUserServiceImplTest {

    /** The messages of queue svc_onlineuser_queue about the session, oldest first. */
    static Map<?, ?>[] published(String sessionId) {
        // Messages carry the session id encoded by Encrypters.encode, so the filter compares
        // against the encoded form.
        return MQFactory.getPublished("svc_onlineuser_queue").stream()
                .map(m -> SerializationUtils.fromJsonString(m.toString(), Map.class))
                .filter(m -> Encrypters.encode(sessionId).equals(m.get("sessionId"))).toArray(Map[]::new);
    }

    @Test
    void loginAndLogoutPublishTheSessionHistory() {
        SessionDAO session = SessionDAOFactory.getSessionDAO("b3-s1");
        session.setAttribute("userId", "3001");
        session.setAttribute("userName", "Ann");
        session.setAttribute("loginTime", "2024-01-02 03:04:05");
        OnlineUserServiceImpl service = new OnlineUserServiceImpl();

        // The timeout is in seconds: 1800 gives the 1,800,000 ms between loginTime and expiredTime
        // checked below.
        service.login("b3-s1", "WEB", 1800);
        service.logout("b3-s1");

        Map<?, ?>[] messages = published("b3-s1");
        assertEquals(2, messages.length);
        assertEquals(true, messages[0].get("login"));
        assertEquals("WEB", messages[0].get("type"));
        Map<?, ?> info = (Map<?, ?>) messages[0].get("sessionInfo");
        assertEquals("Ann", info.get("username"));
        assertEquals(1800_000L, ((Number) info.get("expiredTime")).longValue() - ((Number) info.get("loginTime")).longValue());
        // The logout message sets logout true and login false.
        assertEquals(true, messages[1].get("logout"));
        assertEquals(false, messages[1].get("login"));
    }
}
