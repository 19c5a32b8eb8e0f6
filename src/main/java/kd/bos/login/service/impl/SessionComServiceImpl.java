/*
 * Forces sessions offline by user id, by client type, or from an explicit list of sessions. Each
 * user's sessions are kept as a cache list under a key built from tenant, account and user. Every
 * entry is a JSON object holding at least sessionId and, for client filtering, clientType. For
 * each targeted session the code removes it through SessionManager, stores an exit message under
 * the cluster name plus session id, and publishes a logout through OnlineUserServiceImpl. It then
 * deletes the whole cache list or prunes the matching entries. Public methods return false only
 * when an exception they catch is logged.
 */
package kd.bos.login.service.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.cache.PromptWordCacheNew;
import kd.bos.instance.Instance;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.CacheLoginData;
import kd.bos.login.service.OnlineUserService;
import kd.bos.login.service.SessionComService;
import kd.bos.login.service.dto.SessionUserInfo;
import kd.bos.login.util.SessionComUtil;
import kd.bos.login.util.cache.CacheLoginUtils;
import kd.bos.login.utils.DateUtils;
import kd.bos.session.SessionDAO;
import kd.bos.session.SessionDAOFactory;
import kd.bos.session.SessionInfo;
import kd.bos.session.SessionManager;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;

/**
 * description:会话管理操作实现类
 */
public class SessionComServiceImpl implements SessionComService {

    /**
     * Passing this value as the client to removeSessionByClient targets every client/third-party
     * combination.
     */
    private static final String THIRD_APP = "THIRD_APP";

    /**
     * This and THIRD_APP_TYPE are group names given to SessionComUtil.getClients; only the keys of
     * the returned maps are used.
     */
    private static final String CLIENT_TYPE = "CLIENT_TYPE";

    private static final String THIRD_APP_TYPE = "THIRD_APP_TYPE";

    /**
     * Resource project name passed to ResManager.loadKDString for the forced-offline text.
     */
    private static final String BOS_SVC_COMMON = "bos-svc-common";

    /**
     * Used only to publish logout events for each removed session.
     */
    private OnlineUserService onlineUserService = new OnlineUserServiceImpl();

    private static Log logger = LogFactory.getLog(SessionComServiceImpl.class);


    /**
     * universal：通过用户id，删除所有客户端（包括WEB，第三方应用等）登录的session，提示用户原因（禁用等），并且跳转至登录页
     *
     * @param userIds
     * @return 执行结果
     */
    @Override
    public boolean removeSessionByUserId(List<String> userIds) {

        // Stays false if an IOException is caught; other exceptions are not caught here and
        // propagate.
        boolean flag = false;
        try {

            // The keys use the caller's RequestContext tenant and account, so only users of that
            // tenant and account are affected.
            List<String> keys = getCacheKeyByUser(userIds);//获取集群key
            List<String> list = getCacheList(keys);//获取用户的list便于获取sessionid

            for (String userInfo : list) {
                @SuppressWarnings("unchecked")
                Map<String, String> cast = JSONUtils.cast(userInfo, Map.class);
                String sessionId = cast.get("sessionId");


                SessionDAO sessionDAO = SessionDAOFactory.getSessionDAO(sessionId);
                // The message is localized in the target session's language, falling back to the
                // default language when the attribute is empty.
                Lang lang = StringUtils.isEmpty(sessionDAO.getAttribute("language")) ? Lang.defaultLang() : Lang.valueOf(sessionDAO.getAttribute("language"));
                // The %s placeholder is filled with DateUtils.getDateTime() when the message is
                // stored below.
                String loadI18nString = ResManager.loadKDString(lang, "您的账户已于%s被管理员禁用，被迫下线。如需帮助，请联系您的系统管理员。", "SessionComService_1", BOS_SVC_COMMON);

                //根据sessionid逐个删除
                if (sessionId != null) {
                    // Order per session: end the session, leave the exit message for the next
                    // request, then publish the logout.
                    SessionManager.removeSession(sessionId);
                    setLoginExitMessage(sessionId, String.format(loadI18nString, DateUtils.getDateTime()), false,6000);
                    onlineUserService.logout(sessionId);//删除在线用户
                }
            }

            // Whole lists are deleted after the loop, including entries skipped for lacking a
            // sessionId.
            removeList(keys);//删除删除用户的集群key

            flag = true;
        } catch (IOException e) {
            logger.error(e);
        }

        return flag;
    }

    /**
     * universal：删除用户key
     *
     * @param keys
     * @return void
     */
    private void removeList(List<String> keys) {
        // Deletes each key's entire list, not individual entries.
        for (String key : keys) {
            CacheLoginUtils.removeList(key);
        }
    }

    /**
     * 从用户的会话列表中删除这些会话，其他会话保留
     */
    private void removeListObjects(List<String> keys, List<String> sessionIds) throws IOException {
        for (String key : keys) {
            String[] list = CacheLoginUtils.getList(key);
            // Walks backwards so removing index i never shifts entries not yet visited. For
            // example, with matches at 0 and 2, index 2 goes first and index 0 still points to the
            // same entry. A null list starts at -1 and skips the loop.
            for (int i = list == null ? -1 : list.length - 1; i >= 0; i--) {
                @SuppressWarnings("unchecked")
                Map<String, String> cast = JSONUtils.cast(list[i], Map.class);
                if (sessionIds.contains(cast.get("sessionId"))) {
                    CacheLoginUtils.removeListObject(key, i);
                }
            }
        }
    }

    /**
     * universal：通过key去获取集群的值
     *
     * @param keys
     * @return java.util.List<java.lang.String>
     */
    private List<String> getCacheList(List<String> keys) {
        // Flattens all keys' entries into one list, skipping null or empty lists; 512 is only the
        // initial capacity.
        List<String> values = new ArrayList<>(512);
        for (String key : keys) {
            String[] list = CacheLoginUtils.getList(key);
            if (null != list && list.length > 0) {
                values.addAll(Arrays.asList(list));
            }
        }
        return values;
    }

    /**
     * Resolves a prompt through PromptWordCacheNew in the session's language, or the default when
     * unset, passing args through for formatting.
     */
    private String loadI18nString(String sessionId, String description, String resourceID, String systemType, Object... args) {
        SessionDAO sessionDAO = SessionDAOFactory.getSessionDAO(sessionId);
        Lang lang = StringUtils.isEmpty(sessionDAO.getAttribute("language")) ? Lang.defaultLang() : Lang.valueOf(sessionDAO.getAttribute("language"));
        return PromptWordCacheNew.getPromptWord(description, resourceID, lang, systemType, args);
    }

    /**
     * 通过用户id，删除所有客户端（包括WEB，第三方应用等）登录的session，提示用户原因（禁用等），并且跳转至登录页
     *
     * @param userIds 用户的id
     * @param showModifyPwd true 展示修改密码页面，false 展示登录页面
     * @param msg 提示语
     * @return 执行结果
     */
    @Override
    public boolean removeSessionByUserId(List<String> userIds, String msg, boolean showModifyPwd) {

        // Unlike the other overload, msg is stored verbatim, without localization or date
        // formatting.
        boolean flag = false;
        try{
            List<String> keys = getCacheKeyByUser(userIds);//获取集群key
            List<String> list = getCacheList(keys);//获取用户的list便于获取sessionid

            for(String userInfo : list) {
                @SuppressWarnings("unchecked")
                Map<String, String> cast = JSONUtils.cast(userInfo,Map.class);
                String sessionId = cast.get("sessionId");

                //根据sessionid逐个删除
                if(sessionId != null){
                    SessionManager.removeSession(sessionId);
                    setLoginExitMessage(sessionId, msg, showModifyPwd,6000);
                    onlineUserService.logout(sessionId);//删除在线用户
                }
            }

            removeList(keys);//删除删除用户的集群key
            flag = true;

        } catch (IOException e) {
            logger.error(e);
        }

        return flag;
    }

    /**
     * Builds one SessionUserInfo per user id, all sharing the current tenant and account. An empty
     * userIds gives SessionComUtil an empty list.
     */
    private List<String> getCacheKeyByUser(List<String> userIds) {
        String tenantId = RequestContext.get().getTenantId();
        String accountId = RequestContext.get().getAccountId();
        List<SessionUserInfo> userInfos = userIds.stream().map(v -> {
            SessionUserInfo sessionInfo = new SessionUserInfo();
            sessionInfo.setTenantId(tenantId);
            sessionInfo.setAccountId(accountId);
            sessionInfo.setUserId(v);
            return sessionInfo;
        }).collect(Collectors.toList());
        return SessionComUtil.getCacheKey(userInfos);
    }

    /**
     * 通过用户信息和客户端删除会话信息
     * 1.删除所有第三方应用类型的会话时 client参数传THIRD_APP
     * 2.删除web端和其他客户端是传对应的客户端类型，如删除手机钉钉时 钉钉有云之家和第三方应用两种所以传MOBILE-DD 如果删除手机云之家则传 MOBILE-YZJ
     * 3.删除第三方应用时 web和客户端的APP不会受影响
     *
     * @param sessionInfo 用户信息
     * @param client 客户端类型 如果传THIRD_APP则删除所有第三方应用类型的会话
     * @return 执行结果
     */
    @Override
    public boolean removeSessionByClient(SessionUserInfo sessionInfo, String client) {

        boolean flag = false;
        try {
            Map<String, Map<String, String>> stringMap = SessionComUtil.getClients(CLIENT_TYPE);
            Set<String> clients = stringMap.keySet();
            // A null client throws here; the exception is caught and false is returned.
            if (client.equals(THIRD_APP)) {
                logger.info(clients.toString());
                // With contains false, only combined names are returned. For example, base types
                // WEB and MOBILE with third-party type DD give WEB-DD and MOBILE-DD.
                List<String> thirdAppType = getThirdAppType(clients, false);

                for (String s : thirdAppType) {
                    removeSession(sessionInfo, s);
                }

                flag = true;
            } else if (checkClient(client)) {
                removeSession(sessionInfo, client);
                flag = true;
            }
        } catch (Exception e) {
            logger.error(e);
        }
        return flag;

    }

    private boolean checkClient(String client) {
        List<String> clients = getAllClients();
        return clients.contains(client);
    }


    private void removeSession(SessionUserInfo sessionInfo, String client) throws IOException {
        // The text comes from loadKDString without a Lang, unlike removeSessionByUserId, which
        // picks each session's language.
        String notifyMessage = String.format(ResManager.loadKDString("您的账户已于%s被管理员禁用，被迫下线。如需帮助，请联系您的系统管理员。", "SessionComService_1", BOS_SVC_COMMON), DateUtils.getDateTime());
        // Only this one user's list is read, so other users' sessions are untouched.
        String cacheKey = SessionComUtil.getCacheKey(sessionInfo);
        String[] list = CacheLoginUtils.getList(cacheKey);
        // 用户没有缓存的会话
        if (list == null) {
            return;
        }
        // Iterates from the end so removeListObject by index inside the loop does not shift
        // unvisited entries.
        for (int i = list.length - 1; i >= 0; i--) {
            String userInfo = list[i];
            @SuppressWarnings("unchecked")
            Map<String, String> cast = JSONUtils.cast(userInfo, Map.class);
            String sessionId = cast.get("sessionId");

            // clientType must match exactly, so removing "MOBILE" leaves "MOBILE-DD" entries in
            // place.
            if (sessionId != null && client.equals(cast.get("clientType"))) {
                SessionManager.removeSession(sessionId);
                setLoginExitMessage(sessionId, notifyMessage, false,6000);
                onlineUserService.logout(sessionId);//删除在线用户
                CacheLoginUtils.removeListObject(cacheKey, i);
            }
        }

    }

    /**
     * Returns every accepted client value: all base types plus every base-type/third-party
     * combination.
     */
    private List<String> getAllClients(){
        Set<String> clientType = SessionComUtil.getClients(CLIENT_TYPE).keySet();
        return getThirdAppType(clientType, true);

    }

    /**
     * A cross product of base types and third-party types: 2 base types and 3 third-party types
     * give 6 names, or 8 when contains adds the 2 base types.
     */
    private List<String> getThirdAppType( Set<String> clientType,boolean contains){
        Set<String> thirdAppType = SessionComUtil.getClients(THIRD_APP_TYPE).keySet();

        List<String> returnValue = new ArrayList<>(24);
        for (String client : clientType) {
            for (String thirdApp : thirdAppType) {
                returnValue.add(client+"-"+thirdApp);
            }
        }
        if (contains){
            returnValue.addAll(clientType);
        }
        return returnValue;

    }


    private void setLoginExitMessage(String sessionId, String msg, boolean showModifyPwd, int timeOut) {
        // showModifyPwd true stores the message under an empty attribute name, false under
        // "userDisable"; either way it expires after timeOut, which is always 6000 from the
        // callers shown.
        if (showModifyPwd)
            CacheLoginData.setAttribute("", getExistsCacheKey(sessionId), msg, timeOut);
        else
            CacheLoginData.setAttribute("userDisable", getExistsCacheKey(sessionId), msg, timeOut);
    }

    /**
     * A null id gives a null key. Otherwise the cluster-name prefix keeps the key tied to this
     * cluster.
     */
    private String getExistsCacheKey(String keyId) {
        String cacheKey = null;
        if (keyId != null) {
            cacheKey = Instance.getClusterName() + "_" + keyId;
        }
        return cacheKey;
    }

    /**
     * 通过session信息删除会话
     *
     * @param sessionInfoList
     * @return
     */
    @Override
    public boolean removeSessionBySessionId(List<SessionInfo> sessionInfoList, String msg) {
        // Each session with a non-empty global id is removed immediately. Its user id is collected
        // even when the session id is empty.
        boolean flag = false;

        try{
            List<String> userIds = new ArrayList<>(8);
            List<String> sessionIds = new ArrayList<>(8);

            for (SessionInfo sessionInfo:sessionInfoList) {
                String sessionId = sessionInfo.getGloableSessionId();
                if (StringUtils.isNotEmpty(sessionId)) { //普通
                    sessionIds.add(sessionId);
                    SessionManager.removeSession(sessionId);
                    setLoginExitMessage(sessionId, msg, false,6000);
                    onlineUserService.logout(sessionId);//删除在线用户
                }
                if (StringUtils.isNotEmpty(sessionInfo.getUserId()))
                userIds.add(sessionInfo.getUserId());
            }
            // A user listed several times yields repeated keys; later passes find nothing left to
            // remove because the ids were already pruned.
            List<String>  keys =  getCacheKeyByUser(userIds);
            // Only the given session ids are pruned from the users' lists, so the users' other
            // sessions stay cached.
            removeListObjects(keys, sessionIds);//从用户的集群key中删除这些会话
            flag = true;

        }catch (Exception e){
            logger.error(e);
        }
        return flag;
    }

}
