package kd.bos.privacy;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/** Stand-in for the platform's privacy-center service (implementation: PrivacyCenterServiceStub). */
public interface PrivacyCenterService {

    boolean isDesensitizeField(IDataEntityProperty prop, String localeId, String scene, Object arg3);

    Object getDesensitizeValue(IDataEntityProperty prop, String localeId, String scene, Object arg3, Object value);

    Object getDesensitizeValue(String entityNumber, String property, String localeId, String scene, Object arg4,
            Object value);
}
