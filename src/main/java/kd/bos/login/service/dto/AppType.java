package kd.bos.login.service.dto;

/**
 * 登录会话所在的第三方应用类型
 */
public enum AppType {
    /**
     * 钉钉
     */
    DingTalk,
    /**
     * 云之家
     */
    YunZhiJia
}
