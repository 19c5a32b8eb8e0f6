/*
 * Checks when PrintDesensitive masks a field value. The field must be listed in the system
 * property privacy.desensitize.fields, and PRT_ENABLE_PRIVACY set to false turns masking off while
 * the field is still listed. Both the property-object and the form-and-field-name entry points are
 * covered.
 */
package kd.bos.svc.util.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.bos.HostSetup;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PrintDesensitiveTest {

    /**
     * The lambda's only value, phone74, is what matches the entry in privacy.desensitize.fields.
     */
    private final IDataEntityProperty phone = () -> "phone74";

    /**
     * System properties are global to the JVM, so both are cleared after each test to keep later
     * tests from masking.
     */
    @AfterEach
    void restore() {
        System.clearProperty("privacy.desensitize.fields");
        System.clearProperty("PRT_ENABLE_PRIVACY");
    }

    @Test
    void privateFieldsAreMaskedUnlessPrivacyIsOff() {
        HostSetup.login("7401");
        System.setProperty("privacy.desensitize.fields", "phone74");

        assertTrue(PrintDesensitive.isDesensitizeField(phone));
        // An 11-character value keeps its first and last characters, and the 9 in between become
        // asterisks.
        assertEquals("1*********9", PrintDesensitive.desensitize(phone, "13800001239"));
        // Form bill74 with field phone74 is masked the same way: "abcde" keeps a and e, and 3
        // asterisks replace b, c and d.
        assertEquals("a***e", PrintDesensitive.desensitize("bill74", "phone74", "abcde"));
        // name74 is not in the listed fields, so the value passes unchanged.
        assertEquals("abcde", PrintDesensitive.desensitize("bill74", "name74", "abcde"));

        // Turning privacy off comes after the masked checks, so the same inputs are now shown as
        // given.
        System.setProperty("PRT_ENABLE_PRIVACY", "false");
        assertFalse(PrintDesensitive.isDesensitizeField(phone));
        assertEquals("13800001239", PrintDesensitive.desensitize(phone, "13800001239"));
        assertEquals("abcde", PrintDesensitive.desensitize("bill74", "phone74", "abcde"));
    }
}
