package kd.bos.actiondispatcher;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

/** Stand-in for the platform's ActionUtil: helpers of the web actions. */
public class ActionUtil {

    /** Writes the JSON as the response body (UTF-8, application/json). */
    public static void writeResponseJson(HttpServletResponse response, String json) throws IOException {
        response.setCharacterEncoding("UTF-8");
        response.setContentType("application/json;charset=UTF-8");
        byte[] body = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        response.setContentLength(body.length);
        response.getOutputStream().write(body);
        response.getOutputStream().flush();
    }
}
