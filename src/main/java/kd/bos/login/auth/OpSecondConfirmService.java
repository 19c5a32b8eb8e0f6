/*
 * Runs a form operation after second-password authentication and reports the outcome in a
 * SecondAuthResult. When asked, it first checks that the operation exists on the entity. It then
 * invokes the operation and, only if that succeeds, calls a callback named in the params map by
 * reflection. The result stays a failure until both the operation and the callback have completed.
 * A reflection error from the callback propagates to the caller instead of producing a result.
 */
package kd.bos.login.auth;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;
import kd.bos.login.auth.pojo.SecondAuthResult;
import kd.bos.mvc.SessionManager;
import kd.bos.svc.util.OpExistChecker;

import org.apache.commons.lang3.StringUtils;

/**
 * 二级密码认证通过后执行单据操作，操作成功后调用业务回调
 */
public class OpSecondConfirmService {

    /**
     * Project name used to look up the localized message text.
     */
    private static final String BOS_SVC_COMMON = "bos-svc-common";

    /**
     * @param formOperate 要执行的操作（已设置单据页面、实体、操作编码）
     * @param currentView 当前页面 pageId，操作不存在的提示显示在该页面；页面未打开时显示在单据页面
     * @param params 回调参数（authCallBackClass、authCallBackMethod、authCallBackParams、billPageId），可为 null；
     *               回调方法为 authCallBackClass 的 public 方法 authCallBackMethod(Map)，入参即本 params
     * @param checkOperationKey 是否校验实体上存在该操作
     * @return 执行结果
     * @throws ReflectiveOperationException 回调类或方法不存在、调用失败
     */
    public SecondAuthResult doFacadeResult(FormOperate formOperate, String currentView, Map<String, Object> params,
            boolean checkOperationKey) throws ReflectiveOperationException {
        SecondAuthResult result = new SecondAuthResult();
        result.setSuccess(false);
        String entityId = formOperate.getEntityId();
        String operateKey = formOperate.getOperateKey();
        // The checker receives the notice view so that its prompt shows on the auth page, or on
        // the bill page as a fallback. The returned result also carries the message.
        if (checkOperationKey && !OpExistChecker.check(entityId, operateKey, getNoticeView(formOperate, currentView))) {
            result.setErrorMsg(String.format(ResManager.loadKDString("实体%1$s上没有没有编码为%2$s的操作",
                    "EntityMetadataProvider_2", BOS_SVC_COMMON), entityId, operateKey));
            return result;
        }
        OperationResult operationResult = formOperate.invokeOperation();
        // A null operation result counts as a failure with a null error message.
        if (operationResult == null || !operationResult.isSuccess()) {
            result.setErrorMsg(operationResult == null ? null : operationResult.getMessage());
            return result;
        }
        // The callback runs only after the operation has succeeded. If the callback throws, the
        // operation has already taken effect.
        invokeCallBack(params);
        result.setSuccess(true);
        return result;
    }

    private IFormView getNoticeView(FormOperate formOperate, String currentView) {
        // A blank pageId, or one whose page is not found in the current session, falls back to the
        // operation's own view.
        IFormView view = StringUtils.isBlank(currentView) ? null : SessionManager.getCurrent().getView(currentView);
        return view == null ? formOperate.getView() : view;
    }

    private void invokeCallBack(Map<String, Object> params) throws ReflectiveOperationException {
        if (params == null) {
            return;
        }
        Object className = params.get("authCallBackClass");
        Object methodName = params.get("authCallBackMethod");
        // Both names are needed, and a missing one skips the callback silently. The whole params
        // map, including keys not read here, is passed to the callback.
        if (className == null || methodName == null) {
            return;
        }
        Class<?> clazz = Class.forName(className.toString());
        // getMethod finds only public methods, inherited ones included, that take exactly one Map
        // parameter.
        Method method = clazz.getMethod(methodName.toString(), Map.class);
        // A static method is invoked with a null target. Otherwise the class needs a no-argument
        // constructor, and a fresh instance is created on every call.
        Object target = Modifier.isStatic(method.getModifiers()) ? null : clazz.getDeclaredConstructor().newInstance();
        method.invoke(target, params);
    }
}
