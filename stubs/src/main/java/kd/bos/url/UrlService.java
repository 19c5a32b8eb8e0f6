package kd.bos.url;

/**
 * Stand-in for the platform's kd.bos.url.UrlService: the domain context url from -Ddomain.contextUrl
 * (default "http://localhost:8080/"); a tenant's from -Ddomain.contextUrl.<tenant code>, else the same.
 */
public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl", "http://localhost:8080/");
    }

    public static String getDomainContextUrlByTenantCode(String tenantCode) {
        return System.getProperty("domain.contextUrl." + tenantCode, getDomainContextUrl());
    }
}
