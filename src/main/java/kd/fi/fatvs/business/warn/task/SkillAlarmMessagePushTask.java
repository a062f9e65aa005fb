/*
 * Scheduled task that picks which stored alarm messages to push and sends their ids as one batch.
 * It loads every alarm message record without a filter, then loads the warning details those
 * messages reference. It keeps only messages whose warning detail was found and whose index value
 * the runtime helper judges to be in error against that detail. The resulting id set goes to the
 * notification helper in one call. Nothing is kept between runs, so each run re-reads all
 * messages.
 */
package kd.fi.fatvs.business.warn.task;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.fatvs.business.skill.helper.SkillRuntimeDataServiceHelper;
import kd.fi.fatvs.business.warn.helper.NotificationHelper;

public class SkillAlarmMessagePushTask extends AbstractTask {

    private static final Log log = LogFactory.getLog(SkillAlarmMessagePushTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        log.info("begin SkillAlarmMessagePushTask");
        pushAlarmMessage();
    }

    private void pushAlarmMessage() {
        // A null filter means every alarm message row is read on each run, with only the listed
        // fields.
        DynamicObjectCollection alarmMessages = QueryServiceHelper.query("fatvs_alarmmessage",
                "id,warndetailid,indexvalue,alarmstatus", null);
        if (CollectionUtils.isEmpty(alarmMessages)) {
            return;
        }
        // Collecting into a set removes repeats, so several messages that share one warning detail
        // add its id to the IN filter once.
        Set<Long> warnIds = new HashSet<>(8);
        for (DynamicObject alarmMessage : alarmMessages) {
            warnIds.add(alarmMessage.getLong("warndetailid"));
        }
        QFilter warnDetailFilter = new QFilter("id", "in", warnIds);
        // The map is keyed by primary key, so the boxed long warndetailid read below finds its
        // detail directly.
        Map<Object, DynamicObject> warnDetailMap = BusinessDataServiceHelper.loadFromCache("fatvs_warndetail",
                warnDetailFilter.toArray());

        // When none of the referenced warning details exist, the task ends here and sendAlarm is
        // not called.
        if (CollectionUtils.isEmpty(warnDetailMap)) {
            return;
        }
        Set<Long> alarmIds = new HashSet<>(8);
        for (DynamicObject alarmMessage : alarmMessages) {
            final long id = alarmMessage.getLong("id");
            final long warndetailid = alarmMessage.getLong("warndetailid");
            final String indexvalue = alarmMessage.getString("indexvalue");
            final DynamicObject warnDetail = warnDetailMap.get(warndetailid);
            // A message whose warning detail did not load is skipped rather than failing the
            // batch.
            if (Objects.isNull(warnDetail)){
                continue;
            }
            // Only messages that the helper reports as in error are collected; all others are left
            // out of the push.
            if (!SkillRuntimeDataServiceHelper.checkAlarmWhetherError(indexvalue, warnDetail)){
                continue;
            }

            alarmIds.add(id);
        }
        log.info("push alarm message ids = " + alarmIds.toString());
        // This call is still made when every message was skipped, in which case the set passed is
        // empty.
        NotificationHelper.sendAlarm(alarmIds);

    }
}
