/*
 * Creates and verifies HMAC-SHA256 JWTs for attachments, and builds a signed token from the WPS
 * private app settings. Generation uses one of two builders. The standard builder stores every
 * value as a string claim. AttachmentJWTCreator's builder receives the whole map through
 * withClaims. Both add the same subject, issuer, issue time and expiry. Failures never throw:
 * generation yields an empty string, and verification yields false.
 */
package kd.bos.attachment.util;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTCreator;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import kd.bos.form.attachment.util.ParamUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * @description: 附件通用方法
 */
public class AttachmentCommonUtils {

    private static final Log log = LogFactory.getLog(AttachmentCommonUtils.class);

    private static final String JWT_SUBJECT = "kdjwt";
    private static final String JWT_ID = "kd";


    /**
     * @param parameters 参数map
     * @param jwtKey 密钥
     * @param expireTime 过期时间
     * @param useNormalType 是否用初始化类型
     * @return jwt token
     */
    public static String generateJWTByMapParameters(Map<String, Object> parameters, String jwtKey, long expireTime, boolean useNormalType) {
        // An empty string, not null, is returned for a null map, an empty key or any exception.
        String jwtString = "";
        try {
            if (parameters != null && StringUtils.isNotEmpty(jwtKey)) {
                Algorithm algorithm  = Algorithm.HMAC256(jwtKey);
                if (useNormalType) {
                    JWTCreator.Builder builder = JWT.create()
                        .withSubject(JWT_SUBJECT)
                        .withIssuer(JWT_ID)
                        .withIssuedAt(new Date())
                        .withExpiresAt(new Date(expireTime));
                    for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
                        if (parameter == null) {
                            continue;
                        }
                        String paramKey = parameter.getKey();
                        // Null values become "", so every claim written on this path is a string.
                        Object paramValue = Optional.ofNullable(parameter.getValue()).orElse("");
                        builder = builder.withClaim(paramKey, paramValue.toString());
                    }
                    jwtString = builder.sign(algorithm);
                } else {
                    // This path hands the map over unconverted, so claim types depend on
                    // AttachmentJWTCreator.
                    AttachmentJWTCreator.Builder builder = AttachmentJWT.create()
                        .withSubject(JWT_SUBJECT)
                        .withIssuer(JWT_ID)
                        .withIssuedAt(new Date())
                        .withExpiresAt(new Date(expireTime))
                        .withClaims(parameters);
                    jwtString = builder.sign(algorithm);
                }
            }
        } catch (Exception e) {
            log.error("generateJWT failed:", e);
        }
        return jwtString;
    }

    /**
     * @param jwtKey 密钥
     * @param token 待验证的token值
     * @return 验证结果 true 成功:false 失败
     */
    public static boolean jwtVerify(String jwtKey, String token) {
        try {
            if (kd.bos.dataentity.utils.StringUtils.isBlank(jwtKey)) {
                log.error("jwt verify jwtKey is empty");
                return false;
            }
            if (kd.bos.dataentity.utils.StringUtils.isBlank(token)) {
                log.error("jwt verify token is empty");
                return false;
            }
            // Checks the signature and the time claims. Subject and issuer are not required, so
            // tokens with other values still pass.
            JWTVerifier verifier = JWT.require(Algorithm.HMAC256(jwtKey)).build();
            verifier.verify(token);
            return true;
        } catch (JWTVerificationException e) {
            log.error("check token failed", e);
            return false;
        } catch (Exception e) {
            log.error("jwtVerify take error:", e);
            return false;
        }
    }

    public static String getWpsJwtToken(boolean isPreview) {
        Map<String, String> config = ParamUtil.getWpsPrivateParam(isPreview);
        String accessKey = config.get("wpsPrivateAppId");
        String secretKey = config.get("wpsPrivateSecret");
        Map<String, Object> tokenMap = new HashMap<>(4);
        tokenMap.put("appId", accessKey);
        // 24 * 3600 * 1000L is 86,400,000 ms, so the token expires one day after now. A blank
        // secret yields "".
        return AttachmentCommonUtils.generateJWTByMapParameters(tokenMap, secretKey, System.currentTimeMillis() + 24 * 3600 * 1000L, true);
    }
}
