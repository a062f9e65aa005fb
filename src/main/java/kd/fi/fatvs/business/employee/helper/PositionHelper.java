/*
 * Looks up the position whose refskill entries include the given skill id, loading only the
 * properties named in selectProps through one loadSingle call.
 */
package kd.fi.fatvs.business.employee.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PositionHelper {

    public static DynamicObject getPositionByRefSkill(long skillId, String selectProps) {
        QFilter ref = new QFilter("refskill.fbasedataid_id", QCP.equals, skillId);
        return BusinessDataServiceHelper.loadSingle("fatvs_position", selectProps, ref.toArray());
    }

}
