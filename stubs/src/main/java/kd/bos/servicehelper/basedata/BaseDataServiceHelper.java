// Stand-in for the platform's BaseDataServiceHelper: base-data control views and visibility, from
// seeded data.
package kd.bos.servicehelper.basedata;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BaseDataServiceHelper {

    /** The org view that controls {@code entityNumber}: the seeded bd_ctrlview object naming it, or null. */
    public static DynamicObject getCtrlview(String entityNumber) {
        return BusinessDataServiceHelper.loadSingle("bd_ctrlview", new QFilter[] {new QFilter("entity", "=", entityNumber)});
    }

    /** Base data of {@code entityNumber} created by one of {@code orgIds}. */
    public static QFilter getBaseDataFilter(String entityNumber, List<Long> orgIds, boolean includeSelf) {
        return new QFilter("createorg", "in", orgIds);
    }
}
