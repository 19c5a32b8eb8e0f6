/*
 * Tests reading an MC parameter from a system property prefixed with svc_, and a bill parameter
 * from a saved bos_billparameter record.
 */
package kd.bos.svc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import kd.bos.HostSetup;
import org.junit.jupiter.api.Test;

class SystemParamUtilTest {

    @Test
    void mcParamIsOnUnlessSetToAnythingButTrue() {
        try {
            // Unset, empty and exactly "true" all give true, while "TRUE" gives false, so the
            // comparison is case-sensitive.
            assertTrue(SystemParamUtil.getMcParam("p81"));
            System.setProperty("svc_p81", "");
            assertTrue(SystemParamUtil.getMcParam("p81"));
            System.setProperty("svc_p81", "true");
            assertTrue(SystemParamUtil.getMcParam("p81"));
            System.setProperty("svc_p81", "TRUE");
            assertFalse(SystemParamUtil.getMcParam("p81"));
        } finally {
            System.clearProperty("svc_p81");
        }
    }

    @Test
    void billParamIsEmptyWithoutEntityOrKey() {
        HostSetup.save("bos_billparameter", "id", "bill82", "codeRule82", "cr1");
        HostSetup.save("bos_billparameter", "id", "bill83", "other83", 5);

        // The key is matched regardless of case: coderule82 finds codeRule82.
        assertEquals(Optional.of("cr1"), SystemParamUtil.getBillParam("bill82", "coderule82"));
        // A key stored only on another bill gives empty.
        assertEquals(Optional.empty(), SystemParamUtil.getBillParam("bill82", "other83"));
        // An unknown bill id gives empty rather than throwing.
        assertEquals(Optional.empty(), SystemParamUtil.getBillParam("bill84", "codeRule82"));
    }
}
