// Stand-in for the platform's PrivacyCenterServiceHelper: desensitizing of shown values (nothing is hidden here).
package kd.bos.servicehelper.privacy;

public class PrivacyCenterServiceHelper {

    public static Object getDesensitizeValue(String entity, String field, String lang, String scene, Object config,
            Object value) {
        return value;
    }
}
