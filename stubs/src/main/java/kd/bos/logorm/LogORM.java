// Stand-in for the platform's LogORM: writes log records, here into the in-memory store.
package kd.bos.logorm;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.MemoryStore;

public class LogORM {

    public static LogORM create() {
        return new LogORM();
    }

    public void insert(List<DynamicObject> records) {
        records.forEach(MemoryStore::save);
    }
}
