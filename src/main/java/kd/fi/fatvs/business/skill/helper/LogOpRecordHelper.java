/*
 * Writes one operation log entry to fatvs_op_record. It stamps the current request's user name and
 * the current time next to the given name, description and object. The entry is inserted through
 * LogORM instead of the business data save service.
 */
package kd.fi.fatvs.business.skill.helper;

import java.util.Collections;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logorm.LogORM;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class LogOpRecordHelper {

    /**
     * These constants are the property keys of fatvs_op_record that saveOpRecord writes.
     */
    private static final String USER_NAME = "username";

    private static final String OP_NAME = "opname";

    private static final String OP_DESC = "opdesc";

    private static final String OP_DATE = "opdate";

    private static final String OP_OBJ = "opobj";

    public static void saveOpRecord(String opName, String opDesc, String opObj){
        DynamicObject opRecordDyn = BusinessDataServiceHelper.newDynamicObject("fatvs_op_record");
        LogORM logORM = LogORM.create();
        opRecordDyn.set(USER_NAME, RequestContext.get().getUserName());
        opRecordDyn.set(OP_DATE,new Date());
        opRecordDyn.set(OP_NAME,opName);
        opRecordDyn.set(OP_DESC,opDesc);
        opRecordDyn.set(OP_OBJ,opObj);
        // LogORM.insert takes a list, so the single record is wrapped in a one-element list.
        logORM.insert(Collections.singletonList(opRecordDyn));
    }
}
