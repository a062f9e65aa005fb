// Stand-in for the platform's ServiceLookup: finds an app's dispatch service, routed to the stand-in services.
package kd.bos.service.lookup;

import kd.bos.service.DispatchService;
import kd.bos.servicehelper.DispatchServiceHelper;

public class ServiceLookup {

    public static <T> T lookup(Class<T> type, String appId) {
        if (appId == null) {
            throw new IllegalStateException("no app to look up " + type.getSimpleName() + " in");
        }
        DispatchService service = (factoryName, serviceName, methodName, params) -> DispatchServiceHelper
                .invoke(serviceName, methodName, params);
        return type.cast(service);
    }
}
