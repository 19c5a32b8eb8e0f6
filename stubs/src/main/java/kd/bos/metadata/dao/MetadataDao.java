package kd.bos.metadata.dao;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Stand-in for the platform's MetadataDao: reads the app records (bos_devportal_bizapp) the host saved. */
public class MetadataDao {

    /** The number of the app with this inner id, or null. */
    public static String getAppNumberByAppId(String appId) {
        DynamicObjectCollection apps = QueryServiceHelper.query("bos_devportal_bizapp", "id,number",
                new QFilter[]{new QFilter("id", "=", appId)});
        return apps.isEmpty() ? null : apps.get(0).getString("number");
    }
}
