import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.map.MapServiceUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Does the host's part: sets the request context, saves the map-service settings record through the
 * data store, and prints what MapServiceUtils reads from it.
 */
public class MapServiceExample {

    public static void main(String[] args) {
        RequestContext ctx = RequestContext.getOrCreate();
        ctx.setTenantId("tenant1");
        ctx.setAccountId("100001");
        ctx.setUserId("1001");
        ctx.setUserName("admin");

        DynamicObject config = BusinessDataServiceHelper.newDynamicObject(MapServiceUtils.BOS_MAP_SERVICE_CONFIG);
        config.set("id", MapServiceUtils.FID);
        config.set(MapServiceUtils.MAP_SERVICE, "amap");
        config.set(MapServiceUtils.AMAP_JS_API_KEY, "js-key-123");
        config.set(MapServiceUtils.AMAP_SECURITY_KEY, "security-456");
        config.set(MapServiceUtils.AMAP_API_KEY, "api-key-789");
        config.set(MapServiceUtils.BAIDU_BROWSER_KEY, "");
        config.set(MapServiceUtils.BAIDU_SERVER_KEY, "");
        config.set(MapServiceUtils.GOOGLE_SECRET_KEY, "");
        SaveServiceHelper.save(new DynamicObject[] { config });

        MapServiceUtils.getMapServiceConfiguration().forEach((key, value) -> System.out.println(key + " = " + value));
    }
}
