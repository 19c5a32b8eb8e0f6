/*
 * Finds which third-party app a session runs in. It takes the session's client attribute, keeps
 * the code after the first dash, reads that code's name from the THIRD_APP_TYPE client settings,
 * and matches the name against AppType.
 */
package kd.bos.login.service.impl;

import java.util.Map;

import kd.bos.login.service.ILoginUserService;
import kd.bos.login.service.dto.AppType;
import kd.bos.login.util.SessionComUtil;
import kd.bos.session.SessionDAOFactory;
import kd.bos.util.StringUtils;

/**
 * 登录用户服务实现：应用类型取自会话属性 client（客户端类型，如 MOBILE-DD），"-" 后的第三方应用编码按 THIRD_APP_TYPE 配置的名称对应 AppType
 */
public class LoginUserServiceImpl implements ILoginUserService {

    private static final String CLIENT = "client";

    private static final String THIRD_APP_TYPE = "THIRD_APP_TYPE";

    @Override
    public AppType getAppTypeFromSession(String globalSessionId) {
        if (StringUtils.isEmpty(globalSessionId)) {
            return null;
        }
        // For example, client "MOBILE-DD" gives code "DD". A missing client, or one without a
        // dash, returns null.
        String client = SessionDAOFactory.getSessionDAO(globalSessionId).getAttribute(CLIENT);
        int dash = client == null ? -1 : client.indexOf('-');
        if (dash < 0) {
            return null;
        }
        // Everything after the first dash is the code, so "A-B-C" looks up "B-C".
        Map<String, String> thirdApp = SessionComUtil.getClients(THIRD_APP_TYPE).get(client.substring(dash + 1));
        String name = thirdApp == null ? null : thirdApp.get("name");
        // The configured name must equal a constant ignoring case, so "dingtalk" gives DingTalk.
        // An unknown or missing name returns null.
        for (AppType type : AppType.values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
