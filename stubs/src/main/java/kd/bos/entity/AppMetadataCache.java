// Stand-in for the platform's AppMetadataCache: an app's info by its number.
package kd.bos.entity;

public class AppMetadataCache {

    /** The stand-in knows no app ids but the numbers: the id is the number. */
    public static AppInfo getAppInfo(String appNumber) {
        return new AppInfo(appNumber);
    }
}
