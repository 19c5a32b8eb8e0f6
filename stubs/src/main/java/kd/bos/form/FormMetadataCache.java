package kd.bos.form;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/** Stand-in for the platform's FormMetadataCache: a form's config, made from the entity type of the same number. */
public class FormMetadataCache {

    public static FormConfig getFormConfig(String formId) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
        FormConfig config = new FormConfig();
        config.setAppId(type.getAppId());
        config.setEntityTypeId(type.getName());
        config.setCaption(type.getDisplayName());
        return config;
    }
}
