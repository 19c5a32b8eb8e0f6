/*
 * Decides whether the current user may use print results and keeps a short-lived, per-user allow
 * list of ids in the "CachePrtPermission" cache. setMetaRcPermission writes that list and
 * checkMetaRcPermission reads it, both keyed by the current user, so they must run under the same
 * user within three minutes. checkPermission applies a chain of checks to a stored print task and
 * ends in a call to the permission service of the form's app.
 */
package kd.bos.svc.util.print;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.mservice.form.FormService;
import kd.bos.service.ServiceFactory;
import kd.bos.svc.acl.AclAdapter;
import kd.bos.web.DispatchServiceHelper;

/**
 * @Description: 控制打印api的权限 <br>
 * 	   检查当前用户是不是有可以获取临时文件的权限
 */
public class PrintPermissionUtil {

    private static final DistributeSessionlessCache distributeCache = AclAdapter.getCacheService()
            .getDistributeSessionlessCache("CachePrtPermission");
    private static final Log log = LogFactory.getLog(PrintPermissionUtil.class);
    /**
     * Marker stored for each allowed id; any other cached value counts as denied.
     */
    private static String RC_PERMISSION_V = "1";

    private static String getCacheType(){
        return "PRT_PERMI_" + RequestContext.get().getCurrUserId();
    }

    public static void setMetaRcPermission(List<String> rcIds) {
        if (rcIds == null || rcIds.isEmpty()) {
            return;
        }
        Map<String, String> hm = new HashMap<>(4);
        for (String rcId : rcIds) {
            hm.put(rcId, RC_PERMISSION_V);
        }
        // Duplicate ids collapse into one entry; a null or empty list writes nothing.
        distributeCache.put(getCacheType(), hm, 3, TimeUnit.MINUTES);
    }

    public static boolean checkMetaRcPermission(String rcId) {
        String cacheType = getCacheType();
        String cacheData = distributeCache.get(cacheType, rcId);
        if (cacheData == null) {
            return false;
        }
        return RC_PERMISSION_V.equals(cacheData);
    }

    // 检查权限
    public static boolean checkPermission(boolean isMobile, PrtTaskResult prtResult) {
        // Order of checks: mobile requests pass; a task owned by another user fails; a temp task
        // with no app passes; if the attachment service reports that file checking is off, the
        // task passes; otherwise a form id triggers the form permission check, and no form id
        // passes.
        String userId = prtResult.getUserId();
        String formId = prtResult.getFormId();
        String appId = prtResult.getAppId();
        if (isMobile) {
            return true;
        }
        // 下载的文件必须是当前用户自己发起的任务，
        // 避免a用户发起的任务被拿到任务id的b用户下载
        if (!StringUtils.equals(userId, String.valueOf(RequestContext.get().getCurrUserId()))) {
            log.info("curUserId:" + RequestContext.get().getCurrUserId() + "------userId:" + userId);
            return false;
        }
        if (prtResult.isTemp() && StringUtils.isBlank(appId)) {
            return true;
        }

        IAttachmentService service = ServiceFactory.getService(IAttachmentService.class);
        boolean checkTempFilePermission = service.checkFilePermission();
        if(!checkTempFilePermission){
            return true;
        }

        // 有formId的，需要鉴定
        if (StringUtils.isNotBlank(formId)) {
            FormService formService = ServiceFactory.getService(FormService.class);
            // The form's app fills a blank appId and routes the call, with "bos" used when the
            // form has no app. A non-Boolean reply counts as denied.
            String routeAppId = formService.getAppId(formId);
            if (StringUtils.isBlank(appId)) {
                appId = routeAppId;
            }
            if (StringUtils.isBlank(routeAppId)) {
                routeAppId = "bos";
            }
            Object hasPermission = DispatchServiceHelper.invokeBOSServiceByAppId(routeAppId, "PermissionService",
                    "checkPermission", new Object[]{Long.parseLong(userId), appId, formId, "4730fc9e000000ac"});
            if (hasPermission instanceof Boolean) {
                return (boolean) hasPermission;
            }
            return false;
        }
        return true;
    }
}
