/*
 * Runs one urge scheme as a scheduled job. It loads the scheme named by the "schemaId" task
 * parameter and queries the ids of the scheme's entity that pass its base filter, then works
 * through them in pages of 1000. For each page it resolves the recipients of each record, drops
 * recipients whose last urge for that record is still inside the cool-down window, and keeps only
 * the records that the extension-property matcher accepts. In separate mode it sends one message
 * per recipient and record at once; in merge mode it collects aggregate values across all pages
 * and sends one combined message per recipient at the end. Cool-down rows in fatvs_urgeexecd are
 * saved after each page, and expired rows are deleted after the whole run.
 */
package kd.fi.fatvs.business.urge.task;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.fatvs.business.urge.helper.FATVSUrgeContentHelper;
import kd.fi.fatvs.business.urge.helper.UrgeMsgHelper;
import kd.fi.fatvs.business.urge.matcher.ExtPropConditionMatcher;
import kd.fi.fatvs.business.warn.helper.NotificationHelper;

@SuppressWarnings({"AlibabaAvoidManuallyCreateThread", "unchecked", "deprecation"})
public class FATVSUrgeExecuteScheduleTask extends AbstractTask {
    private static final Log logger = LogFactory.getLog(FATVSUrgeExecuteScheduleTask.class);

    /**
     * 每轮循环最大执行的记录数
     */
    private static final int limitCnt = 1000;

    /**
     * 扩展属性条件匹配器
     */
    private ExtPropConditionMatcher extPropCondMatcher;

    /**
     * 执行入口
     *
     * @param requestContext 请求上下文
     * @param map            任务参数（方案id）
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        long startTime = System.currentTimeMillis();
        int urgeCnt = 0;
        logger.info("FATVS催办执行开始，入参定时任务（方案id）：" + JSON.toJSONString(map));

        // One timestamp serves the whole run: it sets the cool-down cutoff and is written as
        // exetime on every new cool-down row, whichever page produced it.
        Date curTime = new Date();

        // The task parameter must hold a Long under "schemaId"; any other type fails this cast.
        Long schemaId = (Long) map.get("schemaId");
        DynamicObject schemeDyo = BusinessDataServiceHelper.loadSingleFromCache(schemaId, "fatvs_urge_scheme");
        int cdValue = schemeDyo.getInt("after_value");
        String cdValueType = schemeDyo.getString("after_valuetype");
        // Cool-down is active only for a positive length, so a value of 0 leaves cdTime equal to
        // curTime, and every later step skips its cool-down branch.
        boolean cdFlag = cdValue > 0;
        Date cdTime = getCdTime(cdValue, cdValueType, curTime);
        String whetherMerge = schemeDyo.getString("whethermerge");
        String contentJson = schemeDyo.getString("contentjson_tag");
        // Shared by the separate-send helper and the final merge formatter, so it lives outside
        // the page loop.
        Map<Long, String> userLangMap = new HashMap<>(32);

        // 获取数据查询条件filter
        String entityNumber = schemeDyo.getDynamicObject("urgeentityobj").getString("number");
        // buildFilterObject returns null when the base condition JSON is empty, so a scheme
        // without a base condition fails here with a NullPointerException.
        QFilter baseQFilter = Objects.requireNonNull(
                buildFilterObject(EntityMetadataCache.getDataEntityType(entityNumber), schemeDyo.getString("baseconjson_tag"))
        ).getQFilter();
        // 流程执行记录（wf_execution）只取主记录，加条件parentid=0
        if (entityNumber.equalsIgnoreCase("wf_execution")) {
            // and() adds the condition to baseQFilter itself, so the query below already carries
            // parentid=0.
            baseQFilter.and("parentid", "=", 0);
        }
        // 初始化扩展属性内容匹配器
        extPropCondMatcher = new ExtPropConditionMatcher(entityNumber, schemeDyo.getString("extconjson_tag"));

        // Only ids are fetched, ordered by id, so that each page taken with limit() below has a
        // stable position in the result.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(FATVSUrgeExecuteScheduleTask.class + ".execute",
                entityNumber, "id", baseQFilter.toArray(), "id")) {
            if (!dataSet.isEmpty()) {
                int start = 0;
                // funcValueMap, userIdSet and sendMsgParams outlive the rounds: merge mode fills
                // the first two page by page and uses them after the loop.
                Map<Long, Map<String, BigDecimal>> funcValueMap = new HashMap<>(16);
                Set<Long> userIdSet = new HashSet<>(16);
                List<Map<String, Object>> sendMsgParams = new ArrayList<>(8);

                while (true) {
                    int cnt = 0;
                    // 查询到的数据ID列表
                    List<Object> dataIdList = new ArrayList<>(1024);
                    // 处理完的数据ID列表
                    List<Object> resultDataIdList = new ArrayList<>(512);
                    // The full id set is copied each round, then cut to rows start*1000 up to
                    // start*1000+999. A further copy is kept for the join, because iterating a
                    // DataSet uses it up.
                    try (DataSet copyDataSet = dataSet.copy();
                         DataSet limitDataSet = copyDataSet.limit(start * limitCnt, limitCnt);
                         DataSet limitJoinDataSet = limitDataSet.copy()) {

                        // 解析催办对象列表
                        Map<Object, List<Long>> userObjIdMap = getUrgeObjIdMap(limitDataSet, schemeDyo, entityNumber);
                        logger.info("FATVS催办执行，第" + (start + 1) + "轮，催办对象id列表：" + JSON.toJSONString(userObjIdMap));

                        for (Row row : limitDataSet) {
                            dataIdList.add(row.get("id"));
                            cnt++;
                        }
                        logger.info("FATVS催办执行，第" + (start + 1) + "轮，催办数据id列表：" + JSON.toJSONString(dataIdList));

                        // 获取未冷却的数据对象-用户对应列表
                        Map<String, List<Long>> noCdUserObjIdMap = getNoCdUrgeObjIdMap(dataIdList, cdFlag, schemaId, userObjIdMap,
                                limitJoinDataSet, cdTime);
                        logger.info("FATVS催办执行，第" + (start + 1) + "轮，未冷却的催办对象id列表：" + JSON.toJSONString(noCdUserObjIdMap));

                        List<DynamicObject> cdSaveDyoList = new ArrayList<>(dataIdList.size());
                        // 扩展属性条件匹配
                        List<Object> matchResultIdList = extPropCondMatcher.match(dataIdList);
                        logger.info("FATVS催办执行，第" + (start + 1) + "轮，催办数据已匹配id列表：" + JSON.toJSONString(matchResultIdList));

                        // Counts every record the matcher accepts, including those later skipped
                        // because all of their recipients are in cool-down.
                        urgeCnt += matchResultIdList.size();
                        // 处理匹配完的数据
                        for (Object dataId : matchResultIdList) {
                            List<Long> urgeObjIdList = userObjIdMap.get(dataId);
                            // Cool-down keys are strings built from the id text, while
                            // userObjIdMap keys are the raw id objects, hence the String.valueOf
                            // conversion.
                            List<Long> noCdUrgeObjIdList = noCdUserObjIdMap.get(String.valueOf(dataId));
                            if (noCdUrgeObjIdList != null) {
                                // This changes the list stored in userObjIdMap, so the content
                                // helpers below see only the recipients that are out of cool-down.
                                // Each record has its own list, so other records are not affected.
                                urgeObjIdList.removeAll(noCdUrgeObjIdList);
                            }

                            // A record whose recipients are all in cool-down gets no message and
                            // no new cool-down row.
                            if (!urgeObjIdList.isEmpty()) {
                                userIdSet.addAll(urgeObjIdList);
                                resultDataIdList.add(dataId);
                                createCdParam(cdSaveDyoList, cdFlag, schemaId, String.valueOf(dataId),
                                        urgeObjIdList, curTime);
                            }
                        }
                        logger.info("FATVS催办执行，第" + (start + 1) + "轮，催办数据已匹配后冷却完成id列表：" + JSON.toJSONString(resultDataIdList));

                        // 处理本轮的催办结果
                        if (!resultDataIdList.isEmpty()) {
                            // A setting of "0" means merge. In that case this round only adds to
                            // the aggregate values in funcValueMap, and nothing is sent until all
                            // pages are done.
                            if ("0".equals(whetherMerge)) {  // 合并
                                FATVSUrgeContentHelper.combineType(contentJson, funcValueMap, entityNumber, resultDataIdList, userObjIdMap);
                            } else {  // 不合并，分开发送
                                // The result maps recipient id to (record id to message text), and
                                // it is flattened below into one message per pair.
                                Map<Long, Map<Object, String>> separateTypeMsg = FATVSUrgeContentHelper.separateType(contentJson, userLangMap, entityNumber,
                                        resultDataIdList, userObjIdMap);
                                // Clearing the list keeps messages from an earlier page from being
                                // sent twice. In merge mode the list is never filled inside the
                                // loop, so it is empty when the merge step uses it.
                                sendMsgParams.clear();
                                if (!separateTypeMsg.isEmpty()) {
                                    separateTypeMsg.forEach((urgeObjId, contentByDataId) ->
                                            contentByDataId.forEach((dataId, content) ->
                                                    createUrgeParam(sendMsgParams, schemeDyo, urgeObjId, content, dataId)));
                                    logger.info("FATVS催办执行，第" + (start + 1) + "轮，分开发送内容：" + JSON.toJSONString(sendMsgParams));
                                    NotificationHelper.sendUrgeDo(sendMsgParams);
                                    // 保存催办单据
                                    UrgeMsgHelper.saveUrgeMsg(schemaId, sendMsgParams, "0");
                                }
                            }
                        }

                        // 处理本轮冷却数据
                        handleCdData(cdSaveDyoList);
                    }

                    // 最后一轮
                    if (cnt < limitCnt) {
                        // A short page marks the end. If the total is an exact multiple of 1000,
                        // for example 2000 rows, one more round runs on an empty page (rows 2000
                        // onward) before this break.
                        break;
                    }
                    start++;
                }

                // 合并-每个人合并以后的内容进行处理
                if ("0".equals(whetherMerge)) {
                    logger.info("FATVS催办执行合并发送用户对应聚合函数的值：" + JSON.toJSONString(funcValueMap));
                    // Builds one text per collected recipient from the aggregate values collected
                    // over all pages.
                    Map<Long, String> combineTypeMsg = FATVSUrgeContentHelper.formatCombineContent(contentJson, userLangMap, funcValueMap, userIdSet);
                    if (!combineTypeMsg.isEmpty()) {
                        // Merged messages are not tied to one record, so the record id is passed
                        // as null.
                        combineTypeMsg.forEach((urgeObjId, content) -> createUrgeParam(sendMsgParams, schemeDyo, urgeObjId, content, null));
                        logger.info("FATVS催办执行合并发送内容：" + JSON.toJSONString(sendMsgParams));
                        NotificationHelper.sendUrgeDo(sendMsgParams);
                        // 保存催办单据
                        UrgeMsgHelper.saveUrgeMsg(schemaId, sendMsgParams, "1");
                    }
                }
            }
        }

        // 清除到期已执行的冷却数据
        deleteCdData(schemaId, cdFlag, cdTime);

        long endTime = System.currentTimeMillis();
        logger.info("FATVS催办执行耗时：" + (endTime - startTime));
        logger.info("FATVS催办执行成功，共处理数据：" + urgeCnt + "条。");
    }

    /**
     * 获取冷却记录中的时间
     *
     * @param cdValue     冷却时长值
     * @param cdValueType 冷却时长类型
     * @param curTime     当前时间
     * @return Date
     */
    private Date getCdTime(int cdValue, String cdValueType, Date curTime) {
        // Subtracts the cool-down length from the current time. Example: a value of 2 with type
        // "hour" at 10:00 gives 08:00. Any type other than "hour" is treated as minutes.
        Calendar cal = Calendar.getInstance();
        cal.setTime(curTime);

        if ("hour".equals(cdValueType)) {
            cal.add(Calendar.HOUR_OF_DAY, -cdValue);
        } else {
            cal.add(Calendar.MINUTE, -cdValue);
        }

        return cal.getTime();
    }

    /**
     * 构建过滤对象
     *
     * @param mainEntityType 主实体类型
     * @param conJson        过滤条件json
     * @return 过滤对象
     */
    private FilterObject buildFilterObject(MainEntityType mainEntityType, String conJson) {
        // An empty or null condition JSON yields null instead of a filter object.
        if (StringUtils.isNotEmpty(conJson)) {
            FilterCondition fc = SerializationUtils.fromJsonString(conJson, FilterCondition.class);
            FilterBuilder fb = new FilterBuilder(mainEntityType, fc);
            fb.buildFilter(true);
            return fb.getFilterObject();
        }
        return null;
    }

    /**
     * 获取催办数据的催办对象-用户对应列表
     *
     * @param limitDataSet 分页处理后的数据
     * @param schemeDyo    方案对象
     * @param entityNumber 数据实体标识
     * @return 催办对象-用户对应列表
     */
    private Map<Object, List<Long>> getUrgeObjIdMap(DataSet limitDataSet, DynamicObject schemeDyo, String entityNumber) {
        // 数据ID集合，按每轮最大记录数预设容量
        DataSet idScanDataSet = limitDataSet.copy();
        // Each id goes into a set, so an id repeated in the page gets a single entry in the map.
        Set<Object> dataIdSet = new HashSet<>(limitCnt);
        for (Row row : idScanDataSet) {
            dataIdSet.add(row.get("id"));
        }
        // Closed by hand because this copy is not inside a try-with-resources; limitDataSet itself
        // stays unread for the caller's loop.
        idScanDataSet.close();

        // 催办对象-用户对应列表
        Map<Object, List<Long>> map = new HashMap<>(dataIdSet.size());
        // "user" mode sends to a fixed user list from the scheme. Any other value reads the
        // recipient from a field of each record.
        String urgeUserType = schemeDyo.getString("urgeusertype");
        // 根据用户设置{用户}去解析
        if ("user".equals(urgeUserType)) {
            DynamicObjectCollection users = schemeDyo.getDynamicObjectCollection("urgeuservalue");
            for (DynamicObject user : users) {
                // Each entry of the user collection holds the user object as its second property,
                // and that object's id is taken.
                Long userId = ((DynamicObject) user.get(1)).getLong("id");
                for (Object dataId : dataIdSet) {
                    // Every record gets every configured user. Example: 2 users and 3 records give
                    // 3 lists of 2 ids each, a separate list per record.
                    map.computeIfAbsent(dataId, key -> new ArrayList<>(users.size())).add(userId);
                }
            }
        }
        // 根据字段解析
        else {
            // 获取催办对象字段的数据ID列表
            String urgeObjValue = schemeDyo.getString("urgeobjvalue");
            String selectFields = "id";
            // When the recipient field is "id" itself, only id is selected, and each record's own
            // id becomes its recipient.
            if (!"id".equalsIgnoreCase(urgeObjValue)) {
                selectFields += (',' + urgeObjValue);
            }
            try (DataSet dataSet = QueryServiceHelper.queryDataSet(FATVSUrgeExecuteScheduleTask.class + ".getUrgeObjIdMap",
                    entityNumber, selectFields, new QFilter("id", "in", dataIdSet).toArray(), "id")) {
                for (Row row : dataSet) {
                    // Reads the recipient field as a long. Rows that share an id add further
                    // entries to the same list.
                    map.computeIfAbsent(row.get("id"), key -> new ArrayList<>(1)).add(row.getLong(urgeObjValue));
                }
            }
        }

        return map;
    }

    /**
     * 获取未冷却的数据ID-用户对应列表
     *
     * @param dataIdList       催办数据ID列表
     * @param cdFlag           是否启用冷却标识
     * @param schemaId         方案ID
     * @param userObjIdMap     催办对象-用户对应列表
     * @param limitJoinDataSet 本轮的数据集
     * @param cdTime           未冷却的截止时间
     * @return 未冷却的数据ID-用户对应列表
     */
    private Map<String, List<Long>> getNoCdUrgeObjIdMap(List<Object> dataIdList, boolean cdFlag, Long schemaId,
                                                        Map<Object, List<Long>> userObjIdMap, DataSet limitJoinDataSet,
                                                        Date cdTime) {
        // 未冷却的数据ID-用户对应列表
        Map<String, List<Long>> map = new HashMap<>(dataIdList.size());

        // Without cool-down the map stays empty, so the caller removes no recipient.
        if (cdFlag) {
            // 获取历史冷却记录中未到最新冷却时间的数据ID列表
            Set<String> dataIdSet = dataIdList.stream()
                    .map(String::valueOf)
                    .collect(Collectors.toCollection(() -> new HashSet<>(dataIdList.size())));
            // Ids are converted to strings because createCdParam stores schemaid, dataid and
            // urgeobjid as strings. The exetime > cdTime condition picks the urges made within the
            // cool-down window.
            QFilter noCdFilter = new QFilter("schemaid", "=", String.valueOf(schemaId))
                    .and("dataid", "in", dataIdSet)
                    .and("exetime", ">", cdTime);
            try (DataSet noCdDataSet = QueryServiceHelper.queryDataSet(FATVSUrgeExecuteScheduleTask.class + ".getNoCdUrgeObjIdMap",
                    "fatvs_urgeexecd", "id,schemaid,dataid,urgeobjid,exetime",
                    noCdFilter.toArray(), "id")) {
                // The right join turns the page into one (id, userid) row per record-recipient
                // pair. The inner join then keeps only the pairs that have a recent cool-down row.
                try (DataSet userDataSet = buildUserDataSet(userObjIdMap);
                     DataSet dataUserDataSet = limitJoinDataSet
                             .select("String(id) as id").rightJoin(userDataSet)
                             .on("id", "dataid")
                             .select(new String[]{"id", "userid"})
                             .finish();
                     DataSet removeDataSet = dataUserDataSet
                             .join(noCdDataSet)
                             .on("id", "dataid").on("userid", "urgeobjid")
                             .select(new String[]{"id", "userid"})
                             .finish()) {
                    // 记录匹配项
                    if (!removeDataSet.isEmpty()) {
                        // Example: record 101 urged to user 5 thirty minutes ago under a one-hour
                        // cool-down yields 101 → [5], so user 5 is removed for record 101.
                        removeDataSet.forEach(row -> map.computeIfAbsent(row.getString("id"), key -> new ArrayList<>(1))
                                .add(row.getLong("userid")));
                    }
                }

            }
        }

        return map;
    }

    /**
     * 构建催办对象映射表数据集
     *
     * @param userObjIdMap 用户对象ID映射表
     * @return 用户对象映射表数据集
     */
    private DataSet buildUserDataSet(Map<Object, List<Long>> userObjIdMap) {
        // Both columns are strings so that they compare with String(id) and with the string
        // columns of fatvs_urgeexecd in the joins.
        RowMeta rowMeta = new RowMeta(new Field[]{
                new Field("dataid", DataType.StringType),
                new Field("userid", DataType.StringType)
        });

        DataSetBuilder dataSetBuilder = Algo.create(this.getClass().getName()).createDataSetBuilder(rowMeta);
        for (Map.Entry<Object, List<Long>> entry : userObjIdMap.entrySet()) {
            for (Long userId : entry.getValue()) {
                // One row per record-recipient pair. A record with an empty recipient list adds no
                // rows.
                dataSetBuilder.append(new Object[]{String.valueOf(entry.getKey()), String.valueOf(userId)});
            }
        }

        return dataSetBuilder.build();
    }

    /**
     * 创建冷却记录参数
     *
     * @param cdSaveDyoList 冷却保存单据列表
     * @param cdFlag        是否启用冷却标识
     * @param schemaId      催办方案ID
     * @param dataId        催办数据ID
     * @param urgeObjIdList 催办对象ID列表
     * @param curTime       当前时间
     */
    private void createCdParam(List<DynamicObject> cdSaveDyoList, boolean cdFlag, Long schemaId, String dataId,
                               List<Long> urgeObjIdList, Date curTime) {
        // Nothing is added when cool-down is off, so handleCdData then saves nothing.
        if (cdFlag) {
            for (Long urgeObjId : urgeObjIdList) {
                // One cool-down row per scheme, record and recipient, stamped with the run's start
                // time. getNoCdUrgeObjIdMap matches on these same three keys in later runs.
                DynamicObject cdDyo = BusinessDataServiceHelper.newDynamicObject("fatvs_urgeexecd");
                cdDyo.set("schemaid", String.valueOf(schemaId));
                cdDyo.set("dataid", dataId);
                cdDyo.set("urgeobjid", String.valueOf(urgeObjId));
                cdDyo.set("exetime", curTime);
                cdSaveDyoList.add(cdDyo);
            }
        }
    }

    /**
     * 处理冷却数据
     */
    private void handleCdData(List<DynamicObject> cdSaveDyoList) {
        if (!cdSaveDyoList.isEmpty()) {
            // Saved once per page, after that page's messages were sent.
            SaveServiceHelper.save(cdSaveDyoList.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 创建催办消息参数
     *
     * @param sendMsgParams 发送消息参数
     * @param schemeDyo     方案对象
     * @param urgeObjId     催办对象id
     * @param content       内容
     * @param dataId        数据id
     */
    private void createUrgeParam(List<Map<String, Object>> sendMsgParams, DynamicObject schemeDyo, Long urgeObjId,
                                 String content, Object dataId) {
        // Each message goes to exactly one recipient. The employee, title, channel, type and
        // public account come from the scheme.
        Map<String, Object> oneMsg = new HashMap<>();
        oneMsg.put("employee", schemeDyo.get("fatvsemployee_id"));
        oneMsg.put("sendUserIds", Collections.singletonList(urgeObjId));
        oneMsg.put("messagetitle", schemeDyo.getString("messagetitle"));
        oneMsg.put("messagecontent", content);
        // 消息渠道
        DynamicObject msgChannel = schemeDyo.getDynamicObject("msgchannel");
        // A scheme with no channel or message type sends an empty string for that key.
        oneMsg.put("msgchannel", msgChannel == null ? "" : msgChannel.get("number"));
        // 消息类型
        DynamicObject msgType = schemeDyo.getDynamicObject("msgtype");
        oneMsg.put("msgtype", msgType == null ? "" : msgType.get("number"));
        oneMsg.put("publicaccount", schemeDyo.get("publicaccount"));
        // Defaults to an empty string, which is what merged messages keep, since they are created
        // with a null record id.
        oneMsg.put("dataId", "");
        if (dataId != null) {
            oneMsg.put("dataId", String.valueOf(dataId));
        }
        sendMsgParams.add(oneMsg);
    }

    /**
     * 删除已经执行的冷却数据
     */
    private void deleteCdData(Long schemaId, boolean cdFlag, Date cdTime) {
        // Runs after every execution, even one that found no data.
        QFilter cdDelFilter = new QFilter("schemaid", "=", String.valueOf(schemaId));
        if (cdFlag) {
            // With cool-down on, only rows at or before the cutoff are deleted. These are the
            // exact complement of the exetime > cdTime rows that block recipients. Without
            // cool-down, every row of the scheme is deleted.
            cdDelFilter.and("exetime", "<=", cdTime);
        }
        DeleteServiceHelper.delete("fatvs_urgeexecd", cdDelFilter.toArray());
    }

}
