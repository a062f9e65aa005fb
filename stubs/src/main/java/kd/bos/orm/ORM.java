// Stand-in for the platform's ORM: DataSets and counts of business data from the in-memory store.
package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.stub.MemoryStore;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        return QueryServiceHelper.queryDataSet(algoKey, entityName, selectFields, filters, null);
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBys, int start, int limit) {
        try (DataSet all = QueryServiceHelper.queryDataSet(algoKey, entityName, selectFields, filters, orderBys)) {
            return all.limit(start, limit);
        }
    }

    public int count(String algoKey, String entityName, QFilter[] filters) {
        return MemoryStore.load(entityName, filters, null, -1).size();
    }
}
