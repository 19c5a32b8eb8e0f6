package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the platform's FormShowParameter: how a form page was opened (form, app, parent, custom params). */
public class FormShowParameter {

    private final Map<String, Object> customParams = new HashMap<>();
    private String formId;
    private String appId;
    private String serviceAppId;
    private String parentPageId;

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public String getServiceAppId() {
        return serviceAppId;
    }

    public String getAppId() {
        return appId;
    }

    public String getFormId() {
        return formId;
    }

    // host setup: a custom parameter of the page
    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    // host setup: how the page was opened
    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    // host setup: how the page was opened
    public void setServiceAppId(String serviceAppId) {
        this.serviceAppId = serviceAppId;
    }

    // host setup: how the page was opened
    public void setAppId(String appId) {
        this.appId = appId;
    }

    // host setup: how the page was opened
    public void setFormId(String formId) {
        this.formId = formId;
    }
}
