// Stand-in for the platform's AppMetadataCache: an app's info by its number.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.MemoryStore;

public class AppMetadataCache {

    /** The stand-in knows no app ids but the numbers: the id is the number. */
    public static AppInfo getAppInfo(String appNumber) {
        return new AppInfo(appNumber);
    }

    /** The number of the app seeded as {@code bos_devportal_bizapp} with this id; null for an unknown app. */
    public static String getAppNumberById(String appId) {
        DynamicObject app = MemoryStore.find("bos_devportal_bizapp", appId);
        return app == null ? null : app.getString("number");
    }
}
