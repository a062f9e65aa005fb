// Stand-in for the platform's kd.bos.config.client.util.StringUtils.
package kd.bos.config.client.util;

public class StringUtils {

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }
}
