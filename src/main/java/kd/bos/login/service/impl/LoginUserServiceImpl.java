package kd.bos.login.service.impl;

import kd.bos.login.service.ILoginUserService;
import kd.bos.login.service.dto.AppType;
import kd.bos.session.SessionDAOFactory;
import kd.bos.util.StringUtils;

/**
 * 登录用户服务实现：应用类型取自会话属性 appType（AppType 的名称，如 DingTalk）
 */
public class LoginUserServiceImpl implements ILoginUserService {

    private static final String APP_TYPE = "appType";

    @Override
    public AppType getAppTypeFromSession(String globalSessionId) {
        if (StringUtils.isEmpty(globalSessionId)) {
            return null;
        }
        String appType = SessionDAOFactory.getSessionDAO(globalSessionId).getAttribute(APP_TYPE);
        if (StringUtils.isEmpty(appType)) {
            return null;
        }
        for (AppType type : AppType.values()) {
            if (type.name().equalsIgnoreCase(appType)) {
                return type;
            }
        }
        return null;
    }
}
