/*
 * Builds signed JWTs through a fluent Builder that wraps java-jwt's JWTCreator.Builder. Subject,
 * issuer, issue time and expiry pass straight through. withClaims converts a custom map with
 * toClaimMap and toClaimValue, which call each other recursively so that nested maps, arrays and
 * collections stay JSON objects and arrays. Call sign last; it signs everything set so far with
 * the given algorithm.
 */
package kd.bos.attachment.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTCreator;
import com.auth0.jwt.algorithms.Algorithm;

/**
 * 附件 JWT 生成器：自定义参数按原有 JSON 类型（字符串、数字、布尔、数组、对象）写入 token，不转成字符串
 */
public class AttachmentJWTCreator {

    /**
     * Private, so the class is only used through init.
     */
    private AttachmentJWTCreator() {
    }

    public static Builder init() {
        return new Builder();
    }

    public static class Builder {

        private final JWTCreator.Builder jwtBuilder = JWT.create();

        public Builder withSubject(String subject) {
            jwtBuilder.withSubject(subject);
            return this;
        }

        public Builder withIssuer(String issuer) {
            jwtBuilder.withIssuer(issuer);
            return this;
        }

        public Builder withIssuedAt(Date issuedAt) {
            jwtBuilder.withIssuedAt(issuedAt);
            return this;
        }

        public Builder withExpiresAt(Date expiresAt) {
            jwtBuilder.withExpiresAt(expiresAt);
            return this;
        }

        /**
         * 写入自定义参数，保持其 JSON 类型
         */
        public Builder withClaims(Map<String, Object> claims) {
            // A null map is ignored and the builder is returned unchanged.
            if (claims != null) {
                jwtBuilder.withPayload(toClaimMap(claims));
            }
            return this;
        }

        public String sign(Algorithm algorithm) {
            return jwtBuilder.sign(algorithm);
        }
    }

    private static Map<String, Object> toClaimMap(Map<?, ?> map) {
        // LinkedHashMap keeps the caller's key order. Keys go through String.valueOf, so a null
        // key becomes "null", and keys such as 1 and "1" collide, with the later entry winning.
        Map<String, Object> claims = new LinkedHashMap<>(map.size());
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            claims.put(String.valueOf(entry.getKey()), toClaimValue(entry.getValue()));
        }
        return claims;
    }

    /**
     * 转成 java-jwt 支持的类型：其他数字转成 Long 或 Double，集合与数组转成 List，其他对象转成字符串
     */
    private static Object toClaimValue(Object value) {
        // Types that java-jwt writes as they are, null included, are returned untouched.
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Integer
                || value instanceof Long || value instanceof Double || value instanceof Date) {
            return value;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            // Float and BigDecimal become Double (2.50 gives 2.5). Other numbers such as Short 7
            // or a BigInteger become Long through longValue, which keeps only the low 64 bits of a
            // larger value.
            boolean decimal = value instanceof Float || value instanceof BigDecimal;
            return decimal ? (Object) number.doubleValue() : (Object) number.longValue();
        }
        if (value instanceof Map) {
            return toClaimMap((Map<?, ?>) value);
        }
        // An object array is viewed as a List so that the collection branch handles it. A
        // primitive array such as int[] is not an Object[] and falls through to toString.
        if (value instanceof Object[]) {
            value = Arrays.asList((Object[]) value);
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>(((Collection<?>) value).size());
            for (Object item : (Collection<?>) value) {
                list.add(toClaimValue(item));
            }
            return list;
        }
        // Any other object, for example an enum, is written as its toString text.
        return value.toString();
    }
}
