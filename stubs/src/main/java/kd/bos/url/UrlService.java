// Stand-in for the platform's UrlService: the web address of the tenant (system property
// domain.contextUrl) and full URLs of stored images under it.
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrlByTenantCode(String tenantCode) {
        return System.getProperty("domain.contextUrl", "http://localhost:8080/ierp");
    }

    public static String getImageFullUrl(String path) {
        return getDomainContextUrlByTenantCode(null) + (path.startsWith("/") ? "" : "/") + path;
    }
}
