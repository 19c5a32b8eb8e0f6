/*
 * Reads the map-service settings record and flattens it into a string map of provider and API keys
 * for callers. Every entry starts from a default, is overwritten from the single configuration
 * record when one loads, and is always put into the result, so callers get all seven keys even
 * when loading fails.
 */
package kd.bos.map;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.DevVerifyServiceHelper;

public class MapServiceUtils {
    private static final Log log = LogFactory.getLog(MapServiceUtils.class);

    //地图服务配置表
    public static final String BOS_MAP_SERVICE_CONFIG = "bos_mapservice_config";
    //地图服务配置记录id
    public static final long FID = 1738629370681140224L;
    //地图服务商
    public static final String MAP_SERVICE = "mapservice";
    //amap_jsapikey
    public static final String AMAP_JS_API_KEY = "amap_jsapikey";
    //amap_securitykey
    public static final String AMAP_SECURITY_KEY = "amap_securitykey";
    //amap_apikey
    public static final String AMAP_API_KEY = "amap_apikey";
    //baidu_browserkey
    public static final String BAIDU_BROWSER_KEY = "baidu_browserkey";
    //baidu_serverkey
    public static final String BAIDU_SERVER_KEY = "baidu_serverkey";
    //google_secret_key
    public static final String GOOGLE_SECRET_KEY = "google_secret_key";

    /**
     * 获取地图服务配置信息
     */
    public static Map<String, String> getMapServiceConfiguration(){
        Map<String, String> mapServiceConfig = new HashMap<>(8);
        boolean isOEM = DevVerifyServiceHelper.isOEMEnv();
        // In an OEM environment the provider defaults to an empty string; otherwise it defaults to
        // the key of MapServiceEnum.DEFAULT. A stored record replaces either default.
        String mapService = isOEM ? "" : MapServiceEnum.DEFAULT.getMapKey();
        String aMapJsApiKey = "";
        String aMapSecurityKey = "";
        String aMapApiKey = "";
        String baiduBrowserKey = "";
        String baiduServerKey = "";
        String googleSecretKey = "";

        try{
            // Loads exactly one record, the one whose id is FID, from the entity named by
            // BOS_MAP_SERVICE_CONFIG. When nothing comes back, all the defaults above stay in
            // place.
            DynamicObject[] coll = BusinessDataServiceHelper.load(new Object[] { FID }, EntityMetadataCache.getDataEntityType(BOS_MAP_SERVICE_CONFIG));
            if(coll != null && coll.length > 0){
                DynamicObject config = coll[0];
                // The values are copied in this order. If a read fails partway, the fields read
                // before the failure keep their stored values and the rest keep their defaults.
                mapService = config.getString(MAP_SERVICE);
                aMapJsApiKey = config.getString(AMAP_JS_API_KEY);
                aMapSecurityKey = config.getString(AMAP_SECURITY_KEY);
                aMapApiKey = config.getString(AMAP_API_KEY);
                baiduBrowserKey = config.getString(BAIDU_BROWSER_KEY);
                baiduServerKey = config.getString(BAIDU_SERVER_KEY);
                googleSecretKey = config.getString(GOOGLE_SECRET_KEY);
            }


        }catch(Exception e){
            // The error is logged and swallowed, so this method never throws for a load or read
            // failure and still returns a full map.
            log.error(e);
        }

        // The output keys are camel-case names, not the record's field names, so callers must look
        // up these exact strings.
        mapServiceConfig.put("mapService", mapService);
        mapServiceConfig.put("aMapJsApiKey", aMapJsApiKey);
        mapServiceConfig.put("aMapSecurityKey", aMapSecurityKey);
        mapServiceConfig.put("aMapApiKey", aMapApiKey);
        mapServiceConfig.put("baiduBrowserKey", baiduBrowserKey);
        mapServiceConfig.put("baiduServerKey", baiduServerKey);
        mapServiceConfig.put("googleSecretKey", googleSecretKey);
        return mapServiceConfig;
    }
}
