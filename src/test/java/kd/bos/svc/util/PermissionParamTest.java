/*
 * Tests attachment ids for import-log files. genAttacId returns an id starting with AttachId,
 * whose stored parameters can be read back and removed. A log entity other than bos_importlog is
 * refused.
 */
package kd.bos.svc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import kd.bos.HostSetup;
import kd.bos.exception.KDException;
import org.junit.jupiter.api.Test;

class PermissionParamTest {

    @Test
    void importLogAttachIdReadsBack() {
        HostSetup.login("1001");
        String attachId = PermissionParam.genAttacId("app1", "bd_material", "bos_importlog", 42L, "xlsx");

        Map<String, Object> param = PermissionParam.getPermissionParam(attachId);

        assertTrue(attachId.startsWith("AttachId"));
        assertEquals("bd_material", param.get("entityNum"));
        // The permission item is a fixed value not given in the arguments.
        assertEquals("4730fc9f000003ae", param.get("permItem"));
        // Read through Number, so the check holds whatever numeric type comes back.
        assertEquals(42, ((Number) param.get("logPkId")).intValue());
        PermissionParam.removePermissionParam(attachId);
        // After removal, reading gives an empty map, not null.
        assertTrue(PermissionParam.getPermissionParam(attachId).isEmpty());
    }

    @Test
    void otherLogEntityIsRefused() {
        KDException e = assertThrows(KDException.class,
                () -> PermissionParam.genAttacId("app1", "bd_material", "bos_oplog", 42L, "xlsx"));
        // The refusal carries the error code "parameter is illegal".
        assertEquals("parameter is illegal", e.getErrorCode().getCode());
    }
}
