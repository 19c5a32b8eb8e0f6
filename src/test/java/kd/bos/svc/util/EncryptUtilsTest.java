/*
 * Checks Base64 encoding and decoding of UTF-8 text, and SHA-256 hex hashing.
 */
package kd.bos.svc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EncryptUtilsTest {

    @Test
    void base64RoundTripAndSha256() {
        assertEquals("5a+G56CBMQ==", EncryptUtils.encodeBase64("密码1"));
        assertEquals("密码1", EncryptUtils.decodeBase64("5a+G56CBMQ=="));
        // A blank input encodes to an empty string, not to the Base64 of a space.
        assertEquals("", EncryptUtils.encodeBase64(" "));
        // The expected value is the standard SHA-256 digest of "abc".
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", EncryptUtils.encryptSha256("abc"));
    }
}
