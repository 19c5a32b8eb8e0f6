package kd.bos.login.service;

/**
 * 在线用户
 *
 */
public interface OnlineUserService {

    /**
     * 记录在线用户信息
     *
     * @param userId 用户id
     * @param client 客户端信息
     * @param maxTimeoutSec session最长记录时间，单位秒
     * @return boolean
     */
    boolean login(String userId, String client, int maxTimeoutSec);

    /**
     * 移除在线用户信息
     *
     * @param userId 用户id
     * @return boolean
     */
    boolean logout(String userId);
}
