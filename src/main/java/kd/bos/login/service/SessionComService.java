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
     * @param msg 提示语
     * @param showModifyPwd true 展示修改密码页面，false 展示登录页面
     * @return 是否成功提交mq清缓存，true为成功提交mq，否则失败
     */
    boolean removeSessionByUserId(List<String> userIds, String msg, boolean showModifyPwd);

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
     * @param msg 提示语
     * @return 是否成功
     */
    boolean removeSessionBySessionId(List<SessionInfo> sessionInfos, String msg);
}
