/*
 * Serializable request for running an operation after second-password authentication. It names the
 * bill page, form and operation, the page for notices, whether to check that the operation exists,
 * and what to call back afterwards. Accessors only, with no validation; every field is null or
 * false until set.
 */
package kd.bos.login.auth.pojo;

import java.io.Serializable;

/**
 * 二级密码认证后执行操作的参数
 */
public class SecondAuthParams implements Serializable {

    /**
     * 单据页面 pageId
     */
    private String pageId;
    /**
     * Entity id of the form the operation runs on.
     */
    private String formId;
    /**
     * Code of the operation to run.
     */
    private String operationKey;
    /**
     * 当前页面（二级密码认证页面）pageId，操作不存在的提示显示在该页面
     */
    private String currentView;
    /**
     * Defaults to false, so the existence check is skipped unless it is set.
     */
    private boolean checkOperationKey;
    /**
     * 认证成功、操作执行成功后回调的类和方法
     */
    private String callBackClass;
    /**
     * Name of the method to call on callBackClass.
     */
    private String callBackMethod;
    /**
     * Declared as Object, so serializing this class fails at runtime if the value is not itself
     * Serializable.
     */
    private Object callBackParams;

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getCurrentView() {
        return currentView;
    }

    public void setCurrentView(String currentView) {
        this.currentView = currentView;
    }

    public boolean isCheckOperationKey() {
        return checkOperationKey;
    }

    public void setCheckOperationKey(boolean checkOperationKey) {
        this.checkOperationKey = checkOperationKey;
    }

    public String getCallBackClass() {
        return callBackClass;
    }

    public void setCallBackClass(String callBackClass) {
        this.callBackClass = callBackClass;
    }

    public String getCallBackMethod() {
        return callBackMethod;
    }

    public void setCallBackMethod(String callBackMethod) {
        this.callBackMethod = callBackMethod;
    }

    public Object getCallBackParams() {
        return callBackParams;
    }

    public void setCallBackParams(Object callBackParams) {
        this.callBackParams = callBackParams;
    }
}
