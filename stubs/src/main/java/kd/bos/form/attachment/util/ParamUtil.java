package kd.bos.form.attachment.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's ParamUtil: the WPS private-deployment parameters, from the settings
 * wps.private.appid and wps.private.secret (the same for preview and edit here).
 */
public class ParamUtil {

    public static Map<String, String> getWpsPrivateParam(boolean isPreview) {
        Map<String, String> param = new HashMap<>(4);
        param.put("wpsPrivateAppId", System.getProperty("wps.private.appid"));
        param.put("wpsPrivateSecret", System.getProperty("wps.private.secret"));
        return param;
    }
}
