package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;

/** Stand-in for the platform's FormConfig: a form's app id, entity number and caption (a JSON bean). */
public class FormConfig {

    private String appId;
    private String entityTypeId;
    private LocaleString caption;

    public String getAppId() {
        return appId;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public LocaleString getCaption() {
        return caption;
    }

    // host setup: set by FormMetadataCache and JSON reading
    public void setAppId(String appId) {
        this.appId = appId;
    }

    // host setup: set by FormMetadataCache and JSON reading
    public void setEntityTypeId(String entityTypeId) {
        this.entityTypeId = entityTypeId;
    }

    // host setup: set by FormMetadataCache and JSON reading
    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }
}
