// Stand-in for the platform's SystemParamServiceHelper: app parameters set from a seed.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.param.AppParam;

public class SystemParamServiceHelper {

    private static Map<String, Object> appParams = new HashMap<>();

    /** Sets the app parameters that every app and org reads here. */
    public static void setAppParameters(Map<String, Object> params) {
        appParams = params == null ? new HashMap<>() : new HashMap<>(params);
    }

    public static Map<String, Object> loadAppParameterFromCache(AppParam param) {
        return new HashMap<>(appParams);
    }
}
