/*
 * Tests that the map service configuration is read from the saved config record when one exists,
 * and falls back to defaults when none does. Each test logs in first. The record with the fixed
 * FID is deleted after each test, so the no-record case always starts without it.
 */
package kd.bos.map;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import kd.bos.HostSetup;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MapServiceUtilsTest {

    @BeforeEach
    void setUp() {
        HostSetup.login("1001");
    }

    @AfterEach
    void removeRecord() {
        // Deleting by the fixed primary key after every test stops savedRecordIsRead from leaking
        // into noRecordGivesDefaults. That test's expectations hold only when no record exists.
        DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType(MapServiceUtils.BOS_MAP_SERVICE_CONFIG),
                new Object[] { MapServiceUtils.FID });
    }

    @Test
    void savedRecordIsRead() {
        // Stored field names are lower case with underscores, such as baidu_browserkey. The
        // returned map uses camel-case keys such as baiduBrowserKey.
        HostSetup.save(MapServiceUtils.BOS_MAP_SERVICE_CONFIG, "id", MapServiceUtils.FID, "mapservice", "baidu",
                "amap_jsapikey", "", "amap_securitykey", "", "amap_apikey", "", "baidu_browserkey", "bk-1",
                "baidu_serverkey", "sk-2", "google_secret_key", "");

        Map<String, String> config = MapServiceUtils.getMapServiceConfiguration();

        // Seven entries come back in both tests, so the map's size does not depend on whether a
        // record was found.
        assertEquals(7, config.size());
        assertEquals("baidu", config.get("mapService"));
        assertEquals("bk-1", config.get("baiduBrowserKey"));
        assertEquals("sk-2", config.get("baiduServerKey"));
        assertEquals("", config.get("aMapApiKey"));
    }

    @Test
    void noRecordGivesDefaults() {
        Map<String, String> config = MapServiceUtils.getMapServiceConfiguration();

        assertEquals(7, config.size());
        assertEquals(MapServiceEnum.DEFAULT.getMapKey(), config.get("mapService"));
        assertEquals("", config.get("googleSecretKey"));
    }
}
