/*
 * Saves two data rules for user 3701 on entity bd_a14 into the host's store, then checks that
 * getDataRule joins them with "or" in the order they were saved.
 */
package kd.bos.svc.util.permission.datarule;

import static org.junit.jupiter.api.Assertions.*;

import kd.bos.HostSetup;
import org.junit.jupiter.api.Test;

class DataRulePermissionUtilTest {

    @Test
    void rulesOfTheUserAndEntity() {
        HostSetup.save("perm_datarule", "user", "3701", "entity", "bd_a14", "property", "org", "op", "=", "value", "100");
        HostSetup.save("perm_datarule", "user", "3701", "entity", "bd_a14", "property", "org", "op", "=", "value", "200");

        assertEquals("org = '100' or org = '200'", DataRulePermissionUtil.getDataRule(3701L, "a14app", "bd_a14").toString());
        // User 3702 has no saved rule, so getDataRule gives null rather than an empty condition.
        assertNull(DataRulePermissionUtil.getDataRule(3702L, "a14app", "bd_a14"));
    }
}
