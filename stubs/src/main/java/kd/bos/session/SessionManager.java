package kd.bos.session;

/** Stand-in for the platform's kd.bos.session.SessionManager: removes a session from the session store. */
public class SessionManager {

    public static void removeSession(String sessionId) {
        SessionDAOFactory.SESSIONS.remove(sessionId);
    }
}
