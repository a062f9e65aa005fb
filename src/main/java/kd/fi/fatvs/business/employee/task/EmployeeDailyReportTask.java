/*
 * Scheduled job that sends the daily report notification. It loads every user notification status
 * row whose user and employee are both set and whose dailyinform flag is "1", groups the
 * subscribing user ids by employee id, and then makes one NotificationHelper.sendDailyReport call
 * per employee with that employee's users. execute ignores its context and parameters and only
 * runs this pass.
 */
package kd.fi.fatvs.business.employee.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.fatvs.business.warn.helper.NotificationHelper;

public class EmployeeDailyReportTask extends AbstractTask {

    private static final String SELECT_FIELDS = "id,userid,employeeid,dailyinform";

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> paramMap) throws KDException {
        sendDailyReportNotification();
    }

    private void sendDailyReportNotification(){
        QFilter uidExist = new QFilter("userid", "is not null", null);
        QFilter eidExist = new QFilter("employeeid", "is not null", null);
        //dailyinform 是否订阅日报通知，0：否，1：是
        QFilter needInform = new QFilter("dailyinform", "=", "1");
        DynamicObject[] userInformStatus = BusinessDataServiceHelper.load("fatvs_userinformstatus", SELECT_FIELDS, new QFilter[]{uidExist, eidExist, needInform});

        // Collecting into a Set drops repeated user ids for one employee, so rows
        // (e1,u1),(e1,u1),(e1,u2) give e1 -> {u1,u2}. When no row matches, the map is empty and
        // nothing is sent.
        Map<Long, Set<Long>> employeeUserMap = Arrays.stream(userInformStatus).collect(Collectors.groupingBy(st -> st.getLong("employeeid"),Collectors.mapping(st -> st.getLong("userid"), Collectors.toSet())));

        for (Map.Entry<Long, Set<Long>> entry : employeeUserMap.entrySet()) {
            Long employeeId = entry.getKey();
            NotificationHelper.sendDailyReport(employeeId, new ArrayList<>(entry.getValue()));
        }
    }

}
