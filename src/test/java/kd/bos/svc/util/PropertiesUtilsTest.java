package kd.bos.svc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class PropertiesUtilsTest {

    @Test
    void keysOfKDTestPropertiesAreRead() {
        assertEquals("tenant91", PropertiesUtils.getProperty("kdtest.tenant"));
        assertNull(PropertiesUtils.getProperty("kdtest.none"));
    }
}
