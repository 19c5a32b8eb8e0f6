package kd.bos.mservice.form;

import kd.bos.entity.EntityMetadataCache;

/** Stand-in implementation of the platform's form service: a form's app is its entity type's app id. */
public class FormServiceStub implements FormService {

    @Override
    public String getAppId(String formId) {
        return EntityMetadataCache.getDataEntityType(formId).getAppId();
    }
}
