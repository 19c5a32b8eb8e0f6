package kd.bos.session;

/** Stand-in for the platform's kd.bos.session.SessionInfo: a session id and its user. */
public class SessionInfo {

    private String gloableSessionId;
    private String userId;

    public String getGloableSessionId() {
        return gloableSessionId;
    }

    // host setup
    public void setGloableSessionId(String gloableSessionId) {
        this.gloableSessionId = gloableSessionId;
    }

    public String getUserId() {
        return userId;
    }

    // host setup
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
