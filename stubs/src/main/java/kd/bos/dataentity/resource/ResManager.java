// Stand-in for the platform's ResManager: gives the built-in text of a resource key.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        return text;
    }
}
