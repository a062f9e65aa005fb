// Stand-in for the platform's ServiceLookup: finds an app's dispatch service, routed to the stand-in services.
package kd.bos.service.lookup;

import kd.bos.orm.query.QFilter;
import kd.bos.service.DispatchService;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.stub.MemoryStore;

public class ServiceLookup {

    /** The dispatch service of an app seeded as {@code bos_devportal_bizapp} with this number; an unknown app fails. */
    public static <T> T lookup(Class<T> type, String appId) {
        if (appId == null || MemoryStore.load("bos_devportal_bizapp", new QFilter("number", "=", appId).toArray(), null, 1).isEmpty()) {
            throw new IllegalStateException("no app " + appId + " to look up " + type.getSimpleName() + " in");
        }
        DispatchService service = (factoryName, serviceName, methodName, params) -> DispatchServiceHelper
                .invoke(serviceName, methodName, params);
        return type.cast(service);
    }
}
