// Stand-in for the platform's ServiceFactory: the platform services by interface, routed to stand-in services.
package kd.bos.service;

import kd.bos.schedule.api.ScheduleManager;
import kd.bos.stub.ScheduleService;

public class ServiceFactory {

    public static <T> T getService(Class<T> type) {
        if (ScheduleManager.class.equals(type)) {
            return type.cast(new ScheduleService());
        }
        throw new IllegalStateException("no stand-in service " + type.getName());
    }
}
