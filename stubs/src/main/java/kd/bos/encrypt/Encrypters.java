package kd.bos.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Stand-in for the platform's kd.bos.encrypt.Encrypters: a reversible, url-safe encoding (Base64url without padding). */
public class Encrypters {

    public static String encode(String plain) {
        return plain == null ? null : Base64.getUrlEncoder().withoutPadding().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
    }

    // host setup: reverse encode
    public static String decode(String encoded) {
        return encoded == null ? null : new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8);
    }
}
