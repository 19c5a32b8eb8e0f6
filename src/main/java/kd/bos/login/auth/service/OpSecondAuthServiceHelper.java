/*
 * Runs a form operation behind a second password check. invokeOperation finds the page's view in
 * the current session and builds an Audit operation bound to that view, the form id, the page id
 * and the operation key. It then hands the operation, with any callback parameters from
 * initBusinessParams, to a shared OpSecondConfirmService and returns that service's result. A
 * missing view or any exception comes back as a result with success false and an error message.
 */
package kd.bos.login.auth.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.Audit;
import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.auth.OpSecondConfirmService;
import kd.bos.login.auth.pojo.SecondAuthParams;
import kd.bos.login.auth.pojo.SecondAuthResult;
import kd.bos.mvc.SessionManager;

import org.apache.commons.lang3.StringUtils;

/**
 * 二级密码认证，操作名称
 */
public class OpSecondAuthServiceHelper {

    /**
     * One instance, created when the class loads, is shared by every call on every thread.
     */
    private static OpSecondConfirmService confirmService = new OpSecondConfirmService();
    /**
     * 日志
     */
    private static Log logger = LogFactory.getLog(OpSecondAuthServiceHelper.class);

    public static SecondAuthResult invokeOperation(SecondAuthParams secondAuth){
        // The page id must name a view the current session still holds; otherwise no operation is
        // built.
        IFormView view = SessionManager.getCurrent().getView(secondAuth.getPageId());
        SecondAuthResult result = new SecondAuthResult();
        result.setSuccess(false);
        // The result starts with success false, so this early return reports a failure without any
        // operation being run.
        if (view == null){
            result.setErrorMsg("IFormView by billPageId is empty");
            return result;
        }
        try {
            OperateOption operationOption = OperateOption.create();
            // Audit is the operation object used for every request; the operation key set below
            // names the operation that runs.
            FormOperate formOperate = new Audit();
            formOperate.setView(view);
            formOperate.setEntityId(secondAuth.getFormId());
            formOperate.setPageId(secondAuth.getPageId());
            formOperate.setOption(operationOption);
            formOperate.setOperateKey(secondAuth.getOperationKey());
            Map<String,Object> params = initBusinessParams(secondAuth);

            // On success the service's own result is returned, not the one prepared above, and the
            // isCheckOperationKey flag is passed through unchanged.
            return confirmService.doFacadeResult(formOperate,secondAuth.getCurrentView(),params,secondAuth.isCheckOperationKey());
        }catch (Exception e){
            // Any exception in the block, including one from doFacadeResult, ends here, and only
            // its class name and message reach the caller.
            result.setErrorMsg(e.toString());
        }
        return result;
    }

    /**
     * 用于二级密码认证回调接口参数
     */
    private static Map<String,Object> initBusinessParams(SecondAuthParams secondAuth){
        String businessClass = secondAuth.getCallBackClass();
        String businessMethod = secondAuth.getCallBackMethod();
        // isNotBlank rejects null, empty and whitespace-only text. If either name is missing the
        // method returns null, so no callback params and no billPageId go to the service.
        if (StringUtils.isNotBlank(businessClass) && StringUtils.isNotBlank(businessMethod)){
            HashMap<String, Object> hashMap = new HashMap<>(4);
            hashMap.put("authCallBackClass", businessClass);
            hashMap.put("authCallBackMethod", businessMethod);
            hashMap.put("authCallBackParams", secondAuth.getCallBackParams());
            hashMap.put("billPageId", secondAuth.getPageId());
            return hashMap;
        }
        return null;
    }

}
