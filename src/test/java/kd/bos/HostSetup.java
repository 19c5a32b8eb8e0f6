package kd.bos;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The host's part in tests: a fresh request context for the test thread, and records saved through
 * the data store as the platform's own save would.
 */
public final class HostSetup {

    private HostSetup() {
    }

    public static RequestContext login(String userId) {
        RequestContext ctx = new RequestContext();
        ctx.setTenantId("tenant1");
        ctx.setAccountId("acct1");
        ctx.setUserId(userId);
        ctx.setUserName("user" + userId);
        RequestContext.set(ctx);
        return ctx;
    }

    /** Saves a record of the entity from property/value pairs and returns it. */
    public static DynamicObject save(String entity, Object... propertyValues) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < propertyValues.length; i += 2) {
            record.set((String) propertyValues[i], propertyValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] { record });
        return record;
    }
}
