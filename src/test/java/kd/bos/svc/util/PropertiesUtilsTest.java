/*
 * Checks that PropertiesUtils reads keys from the KDTest properties file and returns null for an
 * absent key. It also checks that readProperties gives an empty Properties for a missing resource
 * rather than throwing.
 */
package kd.bos.svc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class PropertiesUtilsTest {

    @Test
    void keysOfKDTestPropertiesAreRead() {
        assertEquals("tenant91", PropertiesUtils.getProperty("kdtest.tenant"));
        assertNull(PropertiesUtils.getProperty("kdtest.none"));
    }

    @Test
    void aMissingFileGivesNoProperties() throws ReflectiveOperationException {
        // readProperties is private and static, so it is reached by reflection and invoked with a
        // null target.
        Method read = PropertiesUtils.class.getDeclaredMethod("readProperties", String.class);
        read.setAccessible(true);
        assertTrue(((Properties) read.invoke(null, "/KDTest-missing.properties")).isEmpty());
    }
}
