package kd.bos.login.service;

import kd.bos.login.service.dto.AppType;

/**
 * 登录用户服务
 */
public interface ILoginUserService {

    /**
     * @param globalSessionId 全局 sessionId
     * @return 会话所在的第三方应用类型，不在第三方应用中或无法识别时返回 null
     */
    AppType getAppTypeFromSession(String globalSessionId);
}
