package kd.bos.servicehelper.smc;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Stand-in for the platform's kd.bos.servicehelper.smc.ManageServiceHelper: disabled apps and
 * clouds are the host-saved records of "smc_disabledapp" (appid) and "smc_disabledcloud" (cloudid).
 */
public class ManageServiceHelper {

    public static Set<String> getDisabledAppIds() {
        return values("smc_disabledapp", "appid");
    }

    public static Set<String> getDisabledCloudIds() {
        return values("smc_disabledcloud", "cloudid");
    }

    private static Set<String> values(String entity, String field) {
        Set<String> ids = new HashSet<>();
        for (DynamicObject row : QueryServiceHelper.query(entity, field, new QFilter[0])) {
            ids.add(row.getString(field));
        }
        return ids;
    }
}
