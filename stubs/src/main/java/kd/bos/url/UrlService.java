// Stand-in for the platform's UrlService: the tenant's web address (system property domain.contextUrl),
// and full URLs of stored images and attachments under it.
package kd.bos.url;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlService {

    public static String getDomainContextUrlByTenantCode(String tenantCode) {
        return System.getProperty("domain.contextUrl", "http://127.0.0.1:8080/ierp");
    }

    public static String getImageFullUrl(String path) {
        return getDomainContextUrlByTenantCode(null) + (path.startsWith("/") ? "" : "/") + path;
    }

    public static String getAttachmentFullUrl(String path) {
        try {
            return getDomainContextUrlByTenantCode(null) + "/attachment/download.do?path=" + URLEncoder.encode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getAttachmentPrefixUrl() {
        return getDomainContextUrlByTenantCode(null) + "/attachment/download.do?path=";
    }

    public static String getAttachmentPreviewUrl(String path) {
        try {
            return getDomainContextUrlByTenantCode(null) + "/attachment/preview.do?path=" + URLEncoder.encode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
