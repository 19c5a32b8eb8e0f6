import kd.bos.context.RequestContext;
import kd.bos.form.FormOpener;
import kd.bos.form.FormView;
import kd.bos.map.MapServiceConfigPlugin;
import kd.bos.map.MapServiceUtils;
import kd.bos.mapprovider.MapProviderServer;

/**
 * Does the host's part: sets the request context, starts the map providers' stand-in (accepting key
 * "amap-key-1") and points HTTP at it, opens form bos_mapservice_config with its plug-in, chooses
 * amap, types its keys, tests a wrong and a right key with connect_test, saves, and prints what MapServiceUtils reads.
 */
public class MapServiceExample {

    public static void main(String[] args) {
        RequestContext ctx = RequestContext.getOrCreate();
        ctx.setTenantId("tenant1");
        ctx.setAccountId("100001");
        ctx.setUserId("1001");
        ctx.setUserName("admin");

        try (MapProviderServer providers = MapProviderServer.start("amap-key-1")) {
            System.setProperty("kd.http.redirect", providers.getBaseUrl());
            FormOpener page = FormOpener.open(MapServiceUtils.BOS_MAP_SERVICE_CONFIG, new MapServiceConfigPlugin());
            FormView view = page.getView();
            System.out.println("opened: mapservice = " + view.getModel().getValue("mapservice"));
            view.getModel().setValue("mapservice", "amap");
            System.out.println("amap panel shown: " + view.isVisible("amapconfigap"));
            view.getModel().setValue("amap_jsapikey", "js-key-123");
            view.getModel().setValue("amap_securitykey", "security-456");
            for (String key : new String[] { "wrong-key", "amap-key-1" }) {
                view.getModel().setValue("amap_apikey", key);
                page.click("connect_test");
                FormView.Notification shown = view.getNotifications().get(view.getNotifications().size() - 1);
                System.out.println("connect_test with " + key + ": " + shown.type() + " " + shown.message());
            }
            System.out.println("save: " + page.save().isSuccess() + ", id = " + view.getModel().getDataEntity().getPkValue());
        }
        MapServiceUtils.getMapServiceConfiguration().forEach((key, value) -> System.out.println(key + " = " + value));
    }
}
