package kd.bos.login.service;

import java.util.List;

import kd.bos.login.service.dto.SessionUserInfo;
import kd.bos.session.SessionInfo;

/**
 * 登录公用服务
 *
 */
public interface SessionComService {
    /**
     * 清用户缓存
     *
     * @param userIds 要清用户缓存的{@code List<String>} userIds，必须
     * @return 是否成功提交mq清缓存，true为成功提交mq，否则失败
     */
    boolean removeSessionByUserId(List<String> userIds);

    /**
     * 清用户缓存
     *
     * @param userIds 要清用户缓存的{@code List<String>} userIds，必须
     * @param client 要清除的客户端, 必须
     * @param includeAdmin 是否包含超级管理员账号。true: 包含，false:排除
     * @return 是否成功提交mq清缓存，true为成功提交mq，否则失败
     */
    boolean removeSessionByUserId(List<String> userIds, String client, boolean includeAdmin);

    /**
     * 清理租户下客户端用户缓存
     *
     * @param userInfo userInfo
     * @param client 客户端
     * @return boolean 是否成功提交mq清缓存，true为成功提交mq，否则失败
     */
    boolean removeSessionByClient(SessionUserInfo userInfo, String client);

    /**
     * 删除单个session
     *
     * @param sessionInfos sessionInfo集合
     * @param client client
     * @return 是否成功
     */
    boolean removeSessionBySessionId(List<SessionInfo> sessionInfos, String client);
}
