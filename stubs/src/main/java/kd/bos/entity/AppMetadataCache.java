package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Stand-in for the platform's AppMetadataCache: an application's metadata, read from the app
 * records (entity bos_devportal_bizapp: id, number) the host saved in the data store.
 */
public class AppMetadataCache {

    /** The app whose id or number is the given one, or null when there is none. */
    public static AppInfo getAppInfo(String appId) {
        QFilter filter = new QFilter("id", "=", appId).or(new QFilter("number", "=", appId));
        DynamicObjectCollection apps = QueryServiceHelper.query("bos_devportal_bizapp", "id,number", new QFilter[]{filter});
        return apps.isEmpty() ? null : new AppInfo(apps.get(0).getString("id"));
    }
}
