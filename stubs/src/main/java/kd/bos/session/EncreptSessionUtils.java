package kd.bos.session;

import kd.bos.context.RequestContext;
import kd.bos.encrypt.Encrypters;

/**
 * Stand-in for the platform's kd.bos.session.EncreptSessionUtils: appends the current global
 * session id, encoded, as the url parameter "&kdedcba=" (replacing one already there).
 */
public class EncreptSessionUtils {

    public static String encryptSession(String url) {
        RequestContext rc = RequestContext.get();
        String sessionId = rc == null ? null : rc.getGlobalSessionId();
        if (url == null || sessionId == null || sessionId.isEmpty()) {
            return url;
        }
        int old = url.indexOf("kdedcba=");
        if (old > 0) {
            url = url.substring(0, old - 1);
        }
        return url + "&kdedcba=" + Encrypters.encode(sessionId);
    }
}
