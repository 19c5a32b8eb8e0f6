/*
 * Tests the JWT helpers of AttachmentCommonUtils: tokens are built from a claim map, a key and an
 * expiry, checked with jwtVerify, and decoded with JWT.decode to read their claims. The
 * getWpsJwtToken check sets two system properties and clears them in finally so no later test sees
 * them.
 */
package kd.bos.attachment.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.auth0.jwt.JWT;
import com.auth0.jwt.interfaces.DecodedJWT;
import org.junit.jupiter.api.Test;

class AttachmentCommonUtilsTest {

    /**
     * Fixed when the class loads, so tokens meant to be valid verify only if the tests run within
     * a minute of that moment.
     */
    private static final long IN_A_MINUTE = System.currentTimeMillis() + 60_000;

    private static Map<String, Object> claims() {
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("name", "a.txt");
        claims.put("size", 12);
        claims.put("edit", true);
        claims.put("ids", List.of(1, "x"));
        claims.put("meta", Map.of("ratio", 2.5));
        return claims;
    }

    @Test
    void tokensOfBothKindsAndTheWpsToken() {
        // The last argument picks the token kind: true gives claims that read back as strings,
        // such as size "12"; false keeps each claim's type and adds subject kdjwt and issuer kd.
        String plain = AttachmentCommonUtils.generateJWTByMapParameters(claims(), "k1", IN_A_MINUTE, true);
        String typed = AttachmentCommonUtils.generateJWTByMapParameters(claims(), "k1", IN_A_MINUTE, false);

        assertTrue(AttachmentCommonUtils.jwtVerify("k1", plain));
        assertTrue(AttachmentCommonUtils.jwtVerify("k1", typed));
        DecodedJWT p = JWT.decode(plain);
        assertEquals("12", p.getClaim("size").asString());
        assertEquals("true", p.getClaim("edit").asString());
        DecodedJWT t = JWT.decode(typed);
        assertEquals("kdjwt", t.getSubject());
        assertEquals("kd", t.getIssuer());
        assertEquals("a.txt", t.getClaim("name").asString());
        assertEquals(12, t.getClaim("size").asInt());
        assertEquals(true, t.getClaim("edit").asBoolean());
        assertEquals(List.of(1, "x"), t.getClaim("ids").asList(Object.class));
        assertEquals(2.5, t.getClaim("meta").asMap().get("ratio"));

        // getWpsJwtToken takes its app id and signing secret from these properties.
        System.setProperty("wps.private.appid", "wps-app");
        System.setProperty("wps.private.secret", "wps-secret");
        try {
            String wps = AttachmentCommonUtils.getWpsJwtToken(true);
            assertTrue(AttachmentCommonUtils.jwtVerify("wps-secret", wps));
            assertEquals("wps-app", JWT.decode(wps).getClaim("appId").asString());
        } finally {
            System.clearProperty("wps.private.appid");
            System.clearProperty("wps.private.secret");
        }
    }

    @Test
    void wrongKeyExpiredOrBlankFail() {
        String typed = AttachmentCommonUtils.generateJWTByMapParameters(claims(), "k1", IN_A_MINUTE, false);
        // A past expiry still yields a token, but that token fails verification.
        String expired = AttachmentCommonUtils.generateJWTByMapParameters(claims(), "k1",
                System.currentTimeMillis() - 60_000, false);

        assertFalse(AttachmentCommonUtils.jwtVerify("k2", typed));
        assertFalse(AttachmentCommonUtils.jwtVerify("k1", expired));
        // Blank input fails on either side: an empty token, or a key of one space.
        assertFalse(AttachmentCommonUtils.jwtVerify("k1", ""));
        assertFalse(AttachmentCommonUtils.jwtVerify(" ", typed));
        // An empty key gives an empty string instead of a token.
        assertEquals("", AttachmentCommonUtils.generateJWTByMapParameters(claims(), "", IN_A_MINUTE, false));
    }
}
