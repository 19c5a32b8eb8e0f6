/*
 * Tests the master-tenant check, driven by the JSON in mc.tenant.ids, and the tenant-system check,
 * driven by enabled ctsy_tenant records for the logged-in tenant id.
 */
package kd.bos.portal.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.bos.HostSetup;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TenantUtilsTest {

    @AfterEach
    void clearSetting() {
        System.clearProperty("mc.tenant.ids");
    }

    @Test
    void masterTenantFromSettingIsCached() {
        // isMaster as the boolean true marks mt-master; the string "false" leaves mt-other as not
        // master.
        System.setProperty("mc.tenant.ids",
                "[{\"tenantnumber\":\"mt-master\",\"isMaster\":true},{\"tenantnumber\":\"mt-other\",\"isMaster\":\"false\"}]");
        HostSetup.login("1").setTenantId("mt-master");
        assertTrue(TenantUtils.isMasterTenant());
        HostSetup.login("1").setTenantId("mt-other");
        assertFalse(TenantUtils.isMasterTenant());

        // After the setting changes to an empty list, mt-master still counts as master, so the
        // earlier result is served from a cache.
        System.setProperty("mc.tenant.ids", "[]");
        HostSetup.login("1").setTenantId("mt-master");
        assertTrue(TenantUtils.isMasterTenant());
    }

    @Test
    void tenantSystemWhenAnEnabledTenantRecordNamesIt() {
        HostSetup.save("ctsy_tenant", "tenantid", "ts-on", "enable", true);
        // A record with enable false does not make its tenant a tenant system.
        HostSetup.save("ctsy_tenant", "tenantid", "ts-off", "enable", false);
        HostSetup.login("1").setTenantId("ts-on");
        assertTrue(TenantUtils.isTenantSystem());
        HostSetup.login("1").setTenantId("ts-off");
        assertFalse(TenantUtils.isTenantSystem());
    }
}
