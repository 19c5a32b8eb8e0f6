package kd.bos.form.control;

/** Stand-in for the platform's UrlUtil: reads a query parameter of a URL. */
public class UrlUtil {

    /** The raw (still encoded) value of the query parameter, or null when the URL has none of that name. */
    public static String getParam(String url, String paramName) {
        int query = url == null ? -1 : url.indexOf('?');
        if (query < 0) {
            return null;
        }
        for (String pair : url.substring(query + 1).split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            if (name.equals(paramName)) {
                return eq < 0 ? "" : pair.substring(eq + 1);
            }
        }
        return null;
    }
}
