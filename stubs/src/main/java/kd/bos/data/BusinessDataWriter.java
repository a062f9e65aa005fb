// Stand-in for the platform's BusinessDataWriter: deletes business data from the in-memory store.
package kd.bos.data;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

public class BusinessDataWriter {

    /** Deletes the objects of {@code entityName} that meet {@code filters} (all of them for null). */
    public static void delete(String entityName, QFilter[] filters) {
        DeleteServiceHelper.delete(entityName, filters);
    }
}
