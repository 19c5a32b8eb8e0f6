package kd.bos.session;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the platform's kd.bos.session.SessionDAO: the attributes of one session (null when absent). */
public class SessionDAO {

    private final String sessionId;

    SessionDAO(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getAttribute(String name) {
        Map<String, String> attributes = sessionId == null ? null : SessionDAOFactory.SESSIONS.get(sessionId);
        return attributes == null ? null : attributes.get(name);
    }

    /** The present attributes among the given names. */
    public Map<String, String> getAttributesAsMap(String... keys) {
        Map<String, String> result = new HashMap<>();
        for (String key : keys) {
            String value = getAttribute(key);
            if (value != null) {
                result.put(key, value);
            }
        }
        return result;
    }

    // host setup: put (or, with null, remove) an attribute of this session
    public void setAttribute(String name, String value) {
        Map<String, String> attributes = SessionDAOFactory.SESSIONS.computeIfAbsent(sessionId, k -> new ConcurrentHashMap<>());
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }
}
