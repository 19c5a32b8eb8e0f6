/*
 * Checks that a value put into the portal local cache is read back by key, and that remove makes
 * get return null.
 */
package kd.bos.portal.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class PortalLocalCacheUtilsTest {

    @Test
    void putGetRemove() {
        PortalLocalCacheUtils.put("menu", 7);

        assertEquals(7, PortalLocalCacheUtils.get("menu"));
        PortalLocalCacheUtils.remove("menu");
        assertNull(PortalLocalCacheUtils.get("menu"));
    }
}
