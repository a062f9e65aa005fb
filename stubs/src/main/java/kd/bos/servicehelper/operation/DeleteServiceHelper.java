// Stand-in for the platform's DeleteServiceHelper: removes business data from the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.MemoryStore;

public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        int count = 0;
        for (DynamicObject obj : MemoryStore.load(entityName, filters, null, -1)) {
            count += MemoryStore.delete(entityName, obj.getPkValue()) ? 1 : 0;
        }
        return count;
    }
}
