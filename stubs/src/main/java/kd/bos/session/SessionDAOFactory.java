package kd.bos.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the platform's kd.bos.session.SessionDAOFactory: one in-memory attribute store per session id. */
public class SessionDAOFactory {

    static final Map<String, Map<String, String>> SESSIONS = new ConcurrentHashMap<>();

    public static SessionDAO getSessionDAO(String sessionId) {
        return new SessionDAO(sessionId);
    }
}
