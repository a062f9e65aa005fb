/*
 * Builds and sends digital-employee notifications through the message center: alarm notices for a
 * set of alarm message ids, a daily report notice for one employee, and urge notices that go
 * either as a system notice or through another channel. HTML templates are read once in the static
 * initializer and filled by replacing @placeholder@ markers with HTML-escaped values, and every
 * title comes from the shared title template. Each entry point first prepares a
 * MessageInfoParameter holding the localized title and content, tag, receivers and click data. A
 * sender then turns it into a MessageInfo and calls MessageCenterServiceHelper.sendMessage.
 */
package kd.fi.fatvs.business.warn.helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.ComboProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class NotificationHelper {

    private static final Log log = LogFactory.getLog(NotificationHelper.class);

    /**
     * Key prefix for the DataSet queries below, so each query can be traced back to this class and
     * to sendAlarm.
     */
    private static final String ALGO_PREFIX = NotificationHelper.class.getName();
    private static final String ALARM_MSG_ALGO = ALGO_PREFIX + "#sendAlarm#fatvs_alarmmessage";
    private static final String WARN_DETAIL_ALGO = ALGO_PREFIX + "#sendAlarm#fatvs_warndetail";

    /**
     * The aliases aid and wid keep the alarm id and the warn detail id apart once the two DataSets
     * are joined; warndetailid is the join key that points back to the warn detail.
     */
    private static final String ALARM_MESSAGE_SELECT = String.join(",", "id aid", "warndetailid",
            "runtimedata", "indexvalue", "alarmstatus");
    /**
     * Dotted names read fields of referenced base data such as the skill, the skill index and the
     * digital employee; employee.usertype later decides how the image URL is built.
     */
    private static final String WARN_DETAIL_SELECT = String.join(",", "id wid", "skill.name",
            "skillindex.name", "indextype", "comparestatus", "alarmvalue", "employee.image", "employee.name",
            "employee.id","employee.usertype");


    /**
     * The four templates are loaded once at class load and are never changed; each message works
     * on its own copy, produced by String.replace.
     */
    private static final String DAILY_REPORT_CONTENT;

    private static final String ALARM_CONTENT;

    private static final String URGEDO_CONTENT;

    private static final String TITLE;

    /**
     * Mutable carrier between the prepare methods and the senders. alarmId stays 0 for notices
     * that are not alarms, and sendMessage relies on that to leave alarmId out. userIds starts
     * empty, so an alarm with no receivers can be detected and skipped.
     */
    private static class MessageInfoParameter {
        LocaleString title;
        LocaleString content;

        Set<Long> userIds = new HashSet<>();

        String tag;

        /**
         * 0 for alarm notices and 1 for daily reports; it is passed to the click data in
         * sendMessage.
         */
        int bizType;

        long employeeId;

        long alarmId;

        long warnDetailId;
    }

    static {
        // Paths are looked up through the class loader, so they are relative to the classpath
        // root.
        String resourceRoot = "resources/template";
        DAILY_REPORT_CONTENT = getHTMLTemplate(resourceRoot + "/fi-fatvs-DailyReport-content.html");
        ALARM_CONTENT = getHTMLTemplate(resourceRoot + "/fi-fatvs-Alarm-content.html");
        URGEDO_CONTENT = getHTMLTemplate(resourceRoot + "/fi-fatvs-UrgeDo-content.html");
        TITLE = getHTMLTemplate(resourceRoot + "/fi-fatvs-title.html");
    }

    /**
     * 发送预警消息公告
     *
     * @param alarmIds 预警信息id集合
     */
    public static void sendAlarm(Set<Long> alarmIds) {
        log.info("准备发送预警消息公告，预警id：{}", alarmIds);
        // An alarm whose warn detail has no enabled receiving group with flagged users keeps an
        // empty userIds set and is not sent.
        List<MessageInfoParameter> paramList = prepareAlarmNotice(alarmIds);

        for (MessageInfoParameter params : paramList) {
            if (!params.userIds.isEmpty()) {
                log.info("发送预警消息公告，预警id：{}, 接收用户:{}", params.alarmId, params.userIds);
                sendMessage(params);
            }
        }
    }

    /**
     * Receivers come from the caller rather than from user groups; copying the list into a set
     * collapses duplicate ids before sending.
     */
    public static void sendDailyReport(long employeeId, List<Long> userIds) {
        log.info("准备发送日报消息公告，数字员工:{}，用户数：{}，用户：{}", employeeId, userIds.size(), userIds);
        MessageInfoParameter params = prepareDailyReportNotice(employeeId);
        params.userIds = new HashSet<>(userIds);
        log.info("发送日报消息公告，数字员工:{}，用户数：{}，用户：{}", employeeId, userIds.size(), userIds);
        sendMessage(params);
    }

    /**
     * Each map is one urge request. A blank or "sysnotice" msgchannel sends an HTML system notice
     * built from the template; any other value is used as the notify type of a plain message.
     * Exceptions are caught per map, so one bad request is logged and the rest are still sent.
     */
    public static void sendUrgeDo(List<Map<String, Object>> params) {
        if (params != null && params.size() > 0) {
            for (Map<String, Object> param : params) {
                try {
                    Object msgchannel = param.get("msgchannel");
                    if (StringUtils.isBlank(msgchannel) || "sysnotice".equals(msgchannel)) {
                        MessageInfoParameter messageInfoParameter = prepareUrgeDoNotice(param);
                        sendMessageUrgeDo(messageInfoParameter, param);
                    } else {
                        sendOtherTypeUrgeMessage(param);
                    }
                } catch (Exception e) {
                    log.error("send message error", e.getMessage(), e);
                }
            }
        } else {
            log.error("sendUrgeDo param is empty");
        }
    }

    /**
     * Joins the alarm messages with every enabled warn detail on wid = warndetailid, so only
     * alarms of enabled details produce rows, and each complete row becomes one notice. It then
     * loads those details' usergroups and queries the users of enabled groups whose entries are
     * flagged receiptinform. It returns an empty list when no row survives.
     */
    private static List<MessageInfoParameter> prepareAlarmNotice(Set<Long> alarmMessageIds) {
        List<MessageInfoParameter> parameters = new ArrayList<>();

        QFilter qfAlarmIds = new QFilter("id", "in", alarmMessageIds);
        QFilter warnDetailEnable = new QFilter("enable", "=", "1");

        // Holds the wid of every notice that was built, for the receiver lookup below; an id
        // repeated across alarms is stored once.
        Set<Long> detailIds = new HashSet<>(alarmMessageIds.size());

        // try-with-resources closes all three DataSets. Any failure while querying or reading rows
        // is rethrown unchecked, so callers never get a partial list.
        try (DataSet alarmMessagesDS = QueryServiceHelper.queryDataSet(
                ALARM_MSG_ALGO, "fatvs_alarmmessage", ALARM_MESSAGE_SELECT, new QFilter[]{qfAlarmIds}, null);
             DataSet warnDetailDS = QueryServiceHelper.queryDataSet(
                     WARN_DETAIL_ALGO, "fatvs_warndetail", WARN_DETAIL_SELECT, new QFilter[]{warnDetailEnable}, null);
             DataSet infoDS = warnDetailDS.join(alarmMessagesDS).on("wid", "warndetailid")
                     .select(warnDetailDS.getRowMeta().getFieldNames(), alarmMessagesDS.getRowMeta().getFieldNames()).finish()) {

            for (Row row : infoDS) {
                Object warnDetailId = row.get("wid");
                String name = row.getString("employee.name");
                String image = row.getString("employee.image");
                String skillName = row.getString("skill.name");
                String indexName = row.getString("skillindex.name");
                String compareStatusValue = row.getString("comparestatus");
                String indexValue = row.getString("indexvalue");
                String alarmValue = row.getString("alarmvalue");
                // A row with any null display value is logged with a flag for each field and
                // skipped, so no notice is built from incomplete data.
                if (name == null || image == null || skillName == null || indexName == null || compareStatusValue == null || indexValue == null || alarmValue == null) {
                    log.warn(String.format("prepareAlarmNotice--技能预警详情%s或关联的数据为空,name:%s,image:%s,skillName:%s,indexName:%s,compareStatusValue:%s," +
                                    "indexValue:%s,alarmValue:%s", warnDetailId, name == null, image == null,
                            skillName == null, indexName == null, compareStatusValue == null,
                            indexValue == null, alarmValue == null));
                    continue;
                }

                // Resolves the stored comparestatus value through the combo field metadata of
                // fatvs_warndetail into the text placed in the title and content.
                String compareStatus = ((ComboProp) EntityMetadataCache.getDataEntityType("fatvs_warndetail")
                        .getFields().get("comparestatus"))
                        .getItemByName(compareStatusValue);

                // The same rendered string is set for all three locales, so the notice reads the
                // same for every user language; the name is escaped before it enters the title
                // HTML.
                LocaleString title = new LocaleString();
                String titleContent = String.format(ResManager.loadKDString("来自%s的提醒", "NoticeTitle_4", "fi-fatvs-business"), escapeHtml(name));
                String noticeTitle = TITLE.replace("@content@", titleContent);
                title.setLocaleValue_zh_TW(noticeTitle);
                title.setLocaleValue_zh_CN(noticeTitle);
                title.setLocaleValue_en(noticeTitle);

                LocaleString content = new LocaleString();
                // Turns the stored image path into a full URL before escaping; see getImage.
                image = getImage(image, row.getString("employee.usertype"));
                String noticeContent = ALARM_CONTENT.replace("@image@", escapeHtml(image));
                noticeContent = noticeContent.replace("@name@", escapeHtml(name));
                // Uses positional arguments %1$s to %3$s, so a translated pattern can reorder
                // skill, index name and compare status.
                noticeContent = noticeContent.replace("@title@", String.format(
                        ResManager.loadKDString("%1$s的%2$s%3$s警戒值", "NotificationHelper_0", "fi-fatvs-business"),
                        escapeHtml(skillName), escapeHtml(indexName), escapeHtml(compareStatus)));
                noticeContent = noticeContent.replace("@indexName@", escapeHtml(indexName));
                noticeContent = noticeContent.replace("@indexValue@", escapeHtml(indexValue));
                noticeContent = noticeContent.replace("@compareStatus@", escapeHtml(compareStatus));
                noticeContent = noticeContent.replace("@alarmValue@", escapeHtml(alarmValue));
                content.setLocaleValue_zh_TW(noticeContent);
                content.setLocaleValue_zh_CN(noticeContent);
                content.setLocaleValue_en(noticeContent);

                MessageInfoParameter parameter = new MessageInfoParameter();
                parameter.title = title;
                parameter.content = content;
                parameter.tag = ResManager.loadKDString("数字员工-预警", "NoticeTitle_1", "fi-fatvs-business");
                // Alarm notices use bizType 0 and carry their alarm id, which sendMessage adds to
                // the click data.
                parameter.bizType = 0;
                parameter.employeeId = row.getLong("employee.id");
                parameter.alarmId = row.getLong("aid");//可根据此处点击查看详情
                parameter.warnDetailId = row.getLong("wid");
                detailIds.add(parameter.warnDetailId);
                parameters.add(parameter);
            }
        } catch (Exception e) {
            // 作失败处理
            throw new RuntimeException(e);
        }

        // Returns early when nothing passed the checks, which avoids loading details with an empty
        // id array.
        if (detailIds.size() == 0) {
            return Collections.emptyList();
        }

        // 加载消息接收人
        DynamicObject[] warndetails = BusinessDataReader.load(detailIds.toArray(), EntityMetadataCache.getDataEntityType("fatvs_warndetail"));
        // Maps each warn detail id to the group ids in its usergroups entries; fbasedataid_id
        // holds the referenced group id.
        Map<Long, Set<Long>> detailMapUserGroup = new HashMap<>(warndetails.length);
        for (DynamicObject warnDetail : warndetails) {
            long wid = warnDetail.getLong("id");
            Set<Long> groupIds = detailMapUserGroup.computeIfAbsent(wid, key -> new HashSet<>(8));
            DynamicObjectCollection usergroups = warnDetail.getDynamicObjectCollection("usergroups");
            for (DynamicObject usergroup : usergroups) {
                groupIds.add(usergroup.getLong("fbasedataid_id"));
            }
        }

        // Merges the groups of all details so that the receiving users are fetched in a single
        // query.
        Set<Long> userGroupIds = detailMapUserGroup.values().stream().flatMap(Collection::stream).collect(Collectors.toSet());
        QFilter enable = new QFilter("enable", "=", "1");
        QFilter ids = new QFilter("id", "in", userGroupIds);
        // Only enabled groups and only entry rows flagged receiptinform match; each result row
        // pairs one group id with one user id.
        QFilter receiptinform = new QFilter("warnuserentry.receiptinform", "=", "1");
        DynamicObjectCollection userIdCollection = QueryServiceHelper.query("fatvs_warnusergroup", "id,warnuserentry.user uid", new QFilter[]{enable, ids, receiptinform});
        // For each notice, every user row whose group belongs to that notice's detail is added. A
        // user found in several of those groups is kept once because userIds is a set. Example:
        // detail 10 has groups {1,2}, and rows (1,u5), (2,u5), (3,u7) give userIds {u5}.
        for (MessageInfoParameter parameter : parameters) {
            Set<Long> groupIds = detailMapUserGroup.get(parameter.warnDetailId);
            // A detail that did not load has no entry here, so its notice keeps no receivers and
            // sendAlarm skips it.
            if (groupIds == null) {
                continue;
            }

            for (DynamicObject user : userIdCollection) {
                long groupId = user.getLong("id");
                if (groupIds.contains(groupId)) {
                    long uid = user.getLong("uid");
                    parameter.userIds.add(uid);
                }
            }
        }

        return parameters;
    }

    /**
     * Reads the name, image and usertype of one employee and fills the daily report template with
     * the image and name. The caller sets the receivers afterwards, and alarmId stays 0.
     */
    private static MessageInfoParameter prepareDailyReportNotice(long employeeId) {
        MessageInfoParameter parameter = new MessageInfoParameter();

        DynamicObject employee = QueryServiceHelper.queryOne("fatvs_employee", "name,image,usertype",
                new QFilter[]{new QFilter("id", "=", employeeId)});

        LocaleString title = new LocaleString();
        String name = employee.getString("name");
        String titleContent = String.format(ResManager.loadKDString("来自%s的提醒", "NoticeTitle_4", "fi-fatvs-business"), escapeHtml(name));
        String noticeTitle = TITLE.replace("@content@", titleContent);
        title.setLocaleValue_zh_TW(noticeTitle);
        title.setLocaleValue_zh_CN(noticeTitle);
        title.setLocaleValue_en(noticeTitle);

        String image = getImage(employee.getString("image"), employee.getString("usertype"));
        LocaleString content = new LocaleString();
        String noticeContent = DAILY_REPORT_CONTENT.replace("@image@", escapeHtml(image));
        noticeContent = noticeContent.replace("@name@", escapeHtml(name));
        content.setLocaleValue_zh_TW(noticeContent);
        content.setLocaleValue_zh_CN(noticeContent);
        content.setLocaleValue_en(noticeContent);

        parameter.title = title;
        parameter.content = content;

        parameter.tag = ResManager.loadKDString("数字员工-日报", "NoticeTitle_2", "fi-fatvs-business");
        parameter.bizType = 1;
        parameter.employeeId=employeeId;

        return parameter;
    }

    private static MessageInfoParameter prepareUrgeDoNotice(Map<String, Object> param) {
        MessageInfoParameter parameter = new MessageInfoParameter();

        // The request must hold the employee id as a Long under "employee"; any other type fails
        // the cast, and sendUrgeDo logs the failure.
        Long employeeId = (Long) param.get("employee");

        DynamicObject employee = QueryServiceHelper.queryOne("fatvs_employee", "name,image,creator.id,usertype",
                new QFilter[]{new QFilter("id", "=", employeeId)});

        LocaleString title = new LocaleString();
        String name = employee.getString("name");
        String titleContent = String.format(ResManager.loadKDString("来自%s的催办", "NoticeTitle_0", "fi-fatvs-business"), escapeHtml(name));
        String noticeTitle = TITLE.replace("@content@", titleContent);
        title.setLocaleValue_zh_TW(noticeTitle);
        title.setLocaleValue_zh_CN(noticeTitle);
        title.setLocaleValue_en(noticeTitle);

        String image = getImage(employee.getString("image"), employee.getString("usertype"));
        LocaleString content = new LocaleString();
        String noticeContent = URGEDO_CONTENT.replace("@image@", escapeHtml(image));
        // Concatenating with "" turns a missing title or content into the text "null" instead of
        // throwing, and the result is escaped before it is inserted.
        noticeContent = noticeContent.replace("@content1@", escapeHtml(param.get("messagetitle") + ""));
        noticeContent = noticeContent.replace("@content2@", escapeHtml(param.get("messagecontent") + ""));
        content.setLocaleValue_zh_TW(noticeContent);
        content.setLocaleValue_zh_CN(noticeContent);
        content.setLocaleValue_en(noticeContent);

        parameter.title = title;
        parameter.content = content;

        // bizType and employeeId are not set because sendMessageUrgeDo does not read them.
        parameter.tag = ResManager.loadKDString("数字员工-催办", "NoticeTitle_3", "fi-fatvs-business");

        return parameter;
    }

    /**
     * Sends plain text with no HTML template through the channel named in msgchannel. msgtype
     * falls back to "message" when it is null or empty, and publicaccount is applied only when it
     * is not blank. sendUserIds must be a List of Long ids.
     */
    private static long sendOtherTypeUrgeMessage(Map<String, Object> param) {
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setNotifyType(param.get("msgchannel").toString());

        messageInfo.setType(!Objects.isNull(param.get("msgtype")) && !StringUtils.isEmpty(param.get("msgtype").toString())
                ? param.get("msgtype").toString() : "message");

        LocaleString content = new LocaleString();
        content.setLocaleValue(param.get("messagecontent").toString());
        LocaleString title = new LocaleString();
        title.setLocaleValue(param.get("messagetitle").toString());
        LocaleString tag = new LocaleString();
        tag.setLocaleValue(ResManager.loadKDString("数字员工-催办", "NoticeTitle_3", "fi-fatvs-business"));
        Object publicaccount = param.get("publicaccount");
        if (StringUtils.isNotBlank(publicaccount)) {
            messageInfo.setPubaccNumber(publicaccount.toString());
        }
        messageInfo.setMessageTitle(title);
        messageInfo.setMessageTag(tag);
        messageInfo.setMessageContent(content);
        List<Long> userIds = (List<Long>) param.get("sendUserIds");
        messageInfo.setUserIds(userIds);

        return MessageCenterServiceHelper.sendMessage(messageInfo);
    }

    /**
     * Works like sendMessage, but the receivers come from sendUserIds in the request and the click
     * class is the urge detail one. The click data carries no bizType, employeeId or alarmId.
     */
    private static long sendMessageUrgeDo(MessageInfoParameter parameter, Map<String, Object> param) {
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setType("notice");
        messageInfo.setMessageTitle(parameter.title);
        messageInfo.setMessageContent(parameter.content);
        messageInfo.setTag(parameter.tag);
        // Marks the title as HTML, since it is built from the TITLE template.
        messageInfo.addParam("isTitleHtml", Boolean.TRUE);
        List<Long> userIds = (List<Long>) param.get("sendUserIds");
        messageInfo.setUserIds(userIds);

        Map<String, Object> systemNotice = new HashMap<>();
        systemNotice.put("showType", "2"); // 点击冒泡
        systemNotice.put("timeOut", "82800000");
        systemNotice.put("noticeType", "fatvs");
        systemNotice.put("clickClassName", "kd.bos.ext.fi.fatvs.notification.UrgeDoDetailClick");

        messageInfo.addParam("systemNotice", systemNotice);

        return MessageCenterServiceHelper.sendMessage(messageInfo);
    }

    /**
     * Returns the non-blank emails of the given bos_user ids in query order; a null or empty input
     * returns an empty list without a query.
     */
    private static List<String> queryEmailByUid(List<Long> userIds) {
        List<String> emails = new ArrayList<>(8);
        if (CollectionUtils.isEmpty(userIds)) {
            return emails;
        }
        QFilter qFilter = new QFilter("id", "in", userIds);
        DynamicObjectCollection users = QueryServiceHelper.query("bos_user", "id, phone, email", qFilter.toArray());
        for (DynamicObject dy : users) {
            String email = dy.getString("email");
            if (StringUtils.isNotBlank(email)) {
                emails.add(email);
            }
        }

        return emails;
    }

    /**
     * Shared sender for alarm and daily report notices. Daily reports leave alarmId at 0, so only
     * alarm notices get an alarmId key in the click data.
     */
    private static long sendMessage(MessageInfoParameter parameter) {
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setType("notice");
        messageInfo.setMessageTitle(parameter.title);
        messageInfo.setMessageContent(parameter.content);
        // Converts the receiver set to a list for setUserIds.
        messageInfo.setUserIds(new ArrayList<>(parameter.userIds));
        messageInfo.setTag(parameter.tag);

        Map<String, Object> systemNotice = new HashMap<>();
        systemNotice.put("showType", "2"); // 点击冒泡
        systemNotice.put("timeOut", "82800000");
        systemNotice.put("noticeType", "fatvs");
        systemNotice.put("clickClassName", "kd.bos.ext.fi.fatvs.notification.DetailClick");
        systemNotice.put("bizType", parameter.bizType);
        systemNotice.put("employeeId", parameter.employeeId);
        if (parameter.alarmId != 0){
            systemNotice.put("alarmId", parameter.alarmId);
        }
        messageInfo.addParam("systemNotice", systemNotice);
        messageInfo.addParam("isTitleHtml", Boolean.TRUE);

        return MessageCenterServiceHelper.sendMessage(messageInfo);
    }

    /**
     * Blank images become "". For usertype "0", the part of the path from "/images" on is appended
     * to the tenant's domain URL: with domain D, "x/images/a.png" becomes D + "/images/a.png". If
     * "/images" is missing, indexOf gives -1, Math.max makes it 0, and the whole path is appended.
     * Other user types keep URLs that start with "http" and expand any other path through
     * getImageFullUrl.
     */
    private static String getImage(String image, String usertype) {
        if (StringUtils.isBlank(image)) {
            return "";
        }
        if ("0".equalsIgnoreCase(usertype)) { // 员工图片特殊处理
            // 取 /images 起的相对路径拼接到租户域名地址后
            String webUrl = UrlService.getDomainContextUrlByTenantCode(RequestContext.get().getTenantCode());
            image = webUrl + image.substring(Math.max(image.indexOf("/images"), 0));
        } else if (!image.startsWith("http")) {
            image = UrlService.getImageFullUrl(image);
        }
        return image;
    }

    /**
     * Replaces the five HTML-special characters so inserted values cannot change the template
     * markup; null is returned as null. Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. The
     * extra 16 capacity leaves room for a few expansions.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Reads the whole resource with the platform default charset and joins its lines with no
     * separator, so line breaks in the template are dropped. A failure to close the reader is only
     * logged.
     */
    private static String getHTMLTemplate(String path) {
        InputStream resourceAsStream = NotificationHelper.class.getClassLoader().getResourceAsStream(path);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(resourceAsStream));
        String htmlTemplate = bufferedReader.lines().collect(Collectors.joining());
        try {
            bufferedReader.close();
        } catch (IOException e) {
            log.error(e);
        }

        return htmlTemplate;
    }
    
}
