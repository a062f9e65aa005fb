/*
 * Reads urge schemes and reports which extension properties of their urge business objects each
 * scheme's extension filter actually references, then answers reverse lookups from property to
 * scheme numbers and finds use of non-preset properties. getAllSchemeRealUsedExtProps is the
 * shared core: it scans every scheme row, parses its extconjson_tag filter, and builds a map from
 * scheme number to entity name to property names. The lookup and check methods rebuild that map on
 * each call rather than caching it. Separately, the helper checks selected schemes before SQL
 * generation and exports schemes with their schedule data as insert scripts, temporarily
 * overwriting scheme fields inside one new transaction.
 */
package kd.fi.fatvs.business.urge.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.fi.fatvs.business.core.helper.FATVSFileHelper;
import kd.fi.fatvs.business.urge.dto.UrgeEntityTypeDto;
import kd.fi.fatvs.common.enums.UrgeUserEnum;

/**
 * @Description:催办方案数据助手
 */
public class UrgeSchemeDataHelper {
    private static final Log log = LogFactory.getLog(UrgeSchemeDataHelper.class);

    /**
     * @Description: 返回k_value构成的HashSet，不考虑null和空串
     * @param valueStr 逗号分隔的值
     * @return: HashSet<String>
     */
    public static HashSet<String> getMulComboValueSet(String valueStr) {
        // Null or empty input returns null rather than an empty set, so callers must null-check;
        // blank segments are skipped and duplicates collapse, e.g. "a,,b,a" gives {a, b}.
        if (StringUtils.isEmpty(valueStr)) {
            return null;
        }
        String[] valueArr = valueStr.split(",");
        HashSet<String> valueSet = new HashSet<>(8);
        for (String v : valueArr) {
            if(StringUtils.isEmpty(v)) {
                continue;
            }
            valueSet.add(v);
        }
        return valueSet;
    }

    /**
     * @Description:判断某催办关联催办业务对象是否有对应催办方案
     * @param urgeBizObjId 催办业务对象ID
     * @return: boolean true-存在对应的催办方案
     */
    @Deprecated
    public static boolean existUrgeScheme(Long urgeBizObjId) {
        QFilter filter = new QFilter("urgebizobj", "=", urgeBizObjId);
        return QueryServiceHelper.exists("fatvs_urge_scheme", new QFilter[] {filter});
    }

    /**
     * @Description: 获取所有方案实际引用的催办业务对象扩展属性。
     * @return: Map<String ,       Map<String,                 Set<String>>>
     *          方案编码，   （实体编码，扩展属性名称集合）
     */
    public static Map<String, Map<String, Set<String>>> getAllSchemeRealUsedExtProps() {
        // The algo key only labels the query and is built from the class's string form plus the
        // method name.
        String algoKey = UrgeSchemeDataHelper.class + ".getAllSchemeRealUsedExtProps()";
        Map<String, Map<String, Set<String>>> schemeRefBizObjs = new HashMap<>(8);
        // Extension property records are fetched once per call, grouped by source entity, so the
        // rows below reuse them instead of querying again.
        Map<String, List<DynamicObject>> urgeBizObjExtDyos = UrgeBizObjExtPropHelper.getUrgeBizObjExtDyos();
        try (DataSet dataSet =
                     QueryServiceHelper.queryDataSet(algoKey, "fatvs_urge_scheme",
                             "id, number, urgeentityobj.number sourceentity, extconjson_tag",
                             null, null)) {
            for (Row row : dataSet) {
                String schemeNum = row.getString("number");
                String sourceEntity = row.getString("sourceentity");
                // computeIfAbsent supplies an empty list for entities with no extension records so
                // a collection can always be built, and it also adds that empty list to the
                // fetched map.
                UrgeEntityTypeDto entityTypeDto = UrgeBizObjExtPropHelper.getEntityTypeWithExtPropsFromCache(sourceEntity, new DynamicObjectCollection(
                        new DynamicObjectType("fatvs_urge_bizobjext"), null,
                        urgeBizObjExtDyos.computeIfAbsent(sourceEntity, key -> Collections.emptyList())));
                // A scheme whose entity yields no type info is skipped and gets no entry in the
                // result.
                if (entityTypeDto == null) {
                    // 一般来说不应该出现这种情况
                    log.info("entityTypeDto is null. sourceEntity = {}", sourceEntity);
                    continue;
                }
                String extConJson = row.getString("extconjson_tag");
                // Schemes without filter JSON get no entry; a scheme with JSON is always put, even
                // if none of its filter rows resolve, giving an empty inner map.
                if (StringUtils.isNotEmpty(extConJson)) {
                    Map<String, DynamicProperty> refExtProps = entityTypeDto.getRefExtProps();
                    FilterCondition fcExt = SerializationUtils.fromJsonString(extConJson, FilterCondition.class);
                    List<SimpleFilterRow> filterRows = fcExt.getFilterRow();
                    Map<String, Set<String>> realRefProps = new HashMap<>(filterRows.size());
                    for (SimpleFilterRow filterRow : filterRows) {
                        String fieldName = filterRow.getFieldName();
                        // Standard extension properties are recorded under the scheme's source
                        // entity with the field name unchanged.
                        if (entityTypeDto.isStandExtProp(fieldName)) {
                            // 标准扩展属性
                            realRefProps.computeIfAbsent(sourceEntity, key -> new HashSet<>(8)).add(fieldName);
                        } else {
                            DynamicProperty refExtProp = refExtProps.get(fieldName);
                            if (refExtProp != null) {
                                // Referenced properties are grouped under the entity that owns the
                                // property (its parent type), which can differ from the source
                                // entity, and only the part after the last dot is kept, e.g.
                                // "entry.amount" is recorded as "amount".
                                String entityName = refExtProp.getParent().getName();
                                // 去除分录前缀
                                int lastIndex = fieldName.lastIndexOf('.');
                                if (lastIndex >= 0) {
                                    fieldName = fieldName.substring(lastIndex + 1);
                                }
                                realRefProps.computeIfAbsent(entityName, key -> new HashSet<>(8)).add(fieldName);
                            } else {
                                // 不应出现的情况，只能预估是脏数据，这里容错处理
                                log.info("\u65b9\u6848\u3010{}\u3011\u53ef\u80fd\u5b58\u5728\u810f\u6570\u636e", schemeNum);
                            }
                        }
                    }
                    // Keyed by scheme number, so if two rows share a number the later row's map
                    // replaces the earlier one.
                    schemeRefBizObjs.put(schemeNum, realRefProps);
                }
            }
        }
        log.info("schemeRefBizObjs.size() = " + schemeRefBizObjs.size());
        return schemeRefBizObjs;
    }


    /**
     * @Description: 获取使用了指定扩展属性的方案编码
     * @param entityNumber 实体编码
     * @param extPropNumber 扩展属性编码
     * @return: java.util.Set<java.lang.String> 使用了指定扩展属性的方案编码
     */
    public static Set<String> getSchemeNum4UsedExtProp(String entityNumber, String extPropNumber) {
        Set<String> urgeSchemeNums = new HashSet<>(8);
        // An empty entity or property number returns an empty set without running the scheme scan.
        if (StringUtils.isEmpty(entityNumber) || StringUtils.isEmpty(extPropNumber)) {
            log.info("isUsedByUrgeScheme() end. entityNumber = {}, extPropNumber = {}", entityNumber, extPropNumber);
            return urgeSchemeNums;
        }
        // A scheme matches when its set for the given entity contains the exact property number,
        // so the caller must pass the name without any entry prefix, as stored by the scan.
        Map<String, Map<String, Set<String>>> allUsedExtProps = getAllSchemeRealUsedExtProps();
        for (Map.Entry<String, Map<String, Set<String>>> entry : allUsedExtProps.entrySet()) {
            Map<String, Set<String>> entityExtProps = entry.getValue();
            Set<String> extProps = entityExtProps.get(entityNumber);
            if (!CollectionUtils.isEmpty(extProps) && extProps.contains(extPropNumber)) {
                urgeSchemeNums.add(entry.getKey());
            }
        }
        return urgeSchemeNums;
    }

    /**
     * @Description: 获取使用了指定扩展属性的方案编码（输入输出都是Map）
     * @param entityNumberMapSet 实体编码及其扩展属性编码集合
     * @return: java.util.Map 扩展属性编码及使用了该扩展属性的方案编码
     */
    public static Map<String, Set<String>> getSchemeNum4UsedExtProp(Map<String, Set<String>> entityNumberMapSet) {
        Map<String, Set<String>> urgeSchemeNumberMap = new HashMap<>(8);
        // Null or empty input returns an empty map without scanning.
        if(entityNumberMapSet == null || entityNumberMapSet.isEmpty()) {
            log.info("getSchemeNum4UsedExtProp param map empty.");
            return urgeSchemeNumberMap;
        }
        // After one scan, each requested property found in a scheme's set for its entity adds that
        // scheme number under the property key, e.g. input {billA: {p1, p2}} with scheme S1 using
        // p1 on billA gives {p1: {S1}}; properties with the same name on different entities share
        // one key.
        Map<String, Map<String, Set<String>>> allUsedExtProps = getAllSchemeRealUsedExtProps();
        for (Map.Entry<String, Set<String>> entityNumberEntry : entityNumberMapSet.entrySet()) {
            for (Map.Entry<String, Map<String, Set<String>>> entry : allUsedExtProps.entrySet()) {
                Map<String, Set<String>> entityExtProps = entry.getValue();
                Set<String> extProps = entityExtProps.get(entityNumberEntry.getKey());
                if (!CollectionUtils.isEmpty(extProps)) {
                    for(String extPropNumber : entityNumberEntry.getValue()) {
                        if (extProps.contains(extPropNumber)) {
                            urgeSchemeNumberMap.computeIfAbsent(extPropNumber, key -> new HashSet<>(8)).add(entry.getKey());
                        }
                    }
                }
            }
        }
        return urgeSchemeNumberMap;
    }

    /**
     * 在生成方案SQL前校验，不符合条件的方案给出警告提示用户
     * @param ids 方案的id集合
     * @return 校验类型及对应的方案编码
     */
    public static Map<String, List<String>> getSchemeCheckBeforeGenSql(Object[] ids) {
        // Schemes are loaded through the cache by id; ids that match nothing are simply absent
        // from the result lists.
        Map<Object, DynamicObject> schMap = BusinessDataServiceHelper.loadFromCache("fatvs_urge_scheme",
                "id,number,urgeusertype,msgchannel",
                new QFilter("id", "in", ids).toArray());

        Map<String, List<String>> resultMap = new HashMap<>(2);
        List<String> notObjSchNumList = new ArrayList<>(schMap.size());
        List<String> hasMsgChannelSchNumList = new ArrayList<>(schMap.size());

        for (DynamicObject dyo : schMap.values()) {
            // A scheme goes into notObj when its urgeusertype differs from the OBJECT value and
            // into hasMsgChannel when msgchannel is non-null, so one scheme may appear in both
            // lists.
            if (!UrgeUserEnum.OBJECT.getValue().equals(dyo.get("urgeusertype"))) {
                notObjSchNumList.add(dyo.getString("number"));
            }
            if (dyo.get("msgchannel") != null) {
                hasMsgChannelSchNumList.add(dyo.getString("number"));
            }
        }
        // Both keys are always present, possibly with empty lists.
        resultMap.put("notObj", notObjSchNumList);
        resultMap.put("hasMsgChannel", hasMsgChannelSchNumList);
        return resultMap;
    }

    /**
     * 获取使用了非预置的扩展属性的方案
     * @param ids 方案的id集合
     * @return 方案及对应的非预置的扩展属性
     */
    public static Map<String, Map<String, Set<String>>> getSchemeUseNonPresetExtProp(Object[] ids) {
        // Wraps the ids in an id-in filter and delegates to the filter-based overload.
        return getSchemeUseNonPresetExtProp(new QFilter("id", "in", ids).toArray());
    }

    /**
     * 获取使用了非预置的扩展属性的方案
     * @param filters 方案的过滤条件
     * @return 方案及对应的非预置的扩展属性
     */
    public static Map<String, Map<String, Set<String>>> getSchemeUseNonPresetExtProp(QFilter[] filters) {

        // Only the numbers of the schemes matching the filters are used, to restrict the full scan
        // below.
        Map<Object, DynamicObject> schMap = BusinessDataServiceHelper.loadFromCache("fatvs_urge_scheme",
                "id,number",
                filters);
        Set<String> schemeNumSet = new HashSet<>(schMap.size());
        for (DynamicObject dyo : schMap.values()) {
            schemeNumSet.add(dyo.getString("number"));
        }

        Map<String, Set<String>> nonPresetUrgeBizMap = UrgeBizObjExtPropHelper.getNonPresetUrgeBizObjExtProp();
        Map<String, Map<String, Set<String>>> resultMap = new HashMap<>(8);

        Map<String, Map<String, Set<String>>> allUsedExtProps = getAllSchemeRealUsedExtProps();
        for (Map.Entry<String, Map<String, Set<String>>> entry : allUsedExtProps.entrySet()) {
            if (schemeNumSet.contains(entry.getKey())) {
                Map<String, Set<String>> useNonPresetExtMap = new HashMap<>(2);
                Map<String, Set<String>> entityExtProps = entry.getValue();
                for( Map.Entry<String, Set<String>> extPropEntry: entityExtProps.entrySet()) {
                    // computeIfAbsent adds an empty set to the non-preset map for entities that
                    // have none; the copy below keeps retainAll from changing the sets held in
                    // that map.
                    Set<String> nonPresetUrgeBizSet = nonPresetUrgeBizMap.computeIfAbsent(extPropEntry.getKey(), key -> new HashSet<>(1));

                    Set<String> copySet = new HashSet<>(nonPresetUrgeBizSet);
                    // 保留两个集合中都存在的元素，求交集
                    copySet.retainAll(extPropEntry.getValue());

                    // Only entities with a non-empty intersection are kept, and a scheme is put on
                    // its first hit with later hits adding to the same inner map, e.g. scheme S
                    // using {a, b} on bill where bill's non-preset set is {b, c} gives {S: {bill:
                    // {b}}}; schemes with no hit are absent.
                    if(!copySet.isEmpty()) {
                        useNonPresetExtMap.put(extPropEntry.getKey(), copySet);
                        resultMap.put(entry.getKey() , useNonPresetExtMap);
                    }
                }
            }
        }

        return resultMap;
    }

    /**
     * Builds insert SQL for the given schemes in two groups, scheme and extension property rows
     * versus scheduler rows, by writing neutralised scheme values to the database, reading the
     * rows back as SQL and then restoring the originals, all in one new transaction.
     */
    public static void exportInsertSQL(Object[] ids ,StringBuilder sb, IFormView view, String[] extPropNum) {
        // This fid filter selects the scheme table rows for genInsertSQL.
        String filter = new QFilter("fid", "in", ids ).toString();
        List<Map<String, Object>> sqlMapListFATVS = new ArrayList<>(2);
        List<Map<String, Object>> sqlMapListSys = new ArrayList<>(9);

        DynamicObject[] urgeSchemeArr = BusinessDataServiceHelper.load(ids , EntityMetadataCache.getDataEntityType("fatvs_urge_scheme"));
        Map<Object, Map<String, Object> > oriValueMap = new HashMap<>(urgeSchemeArr.length);

        List<String> enablePlanIdList = new ArrayList<>(urgeSchemeArr.length);
        List<String> allPlanIdList = new ArrayList<>(urgeSchemeArr.length);
        List<String> allJobIdList = new ArrayList<>(urgeSchemeArr.length);
        List<String> allTaskDefineIdList = new ArrayList<>(urgeSchemeArr.length);
        for (DynamicObject dyo : urgeSchemeArr) {
            // Only plans of enabled schemes are collected, so just those are switched off around
            // the job export and switched back on afterwards.
            if ("1".equals(dyo.getString("enable"))) {
                enablePlanIdList.add(dyo.getString("planid"));
            }
            allPlanIdList.add(dyo.getString("planid"));
            allJobIdList.add(dyo.getString("jobid"));
            // Task definition ids are formed as "fatvs_" plus the scheme id, e.g. id 123 gives
            // "fatvs_123".
            allTaskDefineIdList.add("fatvs_" + dyo.get("id"));

            // Original values are kept per scheme id so they can be written back after the export
            // has read the overwritten rows.
            Map<String, Object> map = new HashMap<>(8);
            map.put("preset" , dyo.get("preset"));
            map.put("enable" , dyo.get("enable"));
            map.put("fatvsemployee" , dyo.get("fatvsemployee_id"));
            map.put("msgchannel" , dyo.get("msgchannel_id"));
            map.put("publicaccount" , dyo.get("publicaccount"));
            map.put("creator" , dyo.get("creator_id"));
            oriValueMap.put(dyo.get("id"), map);

            // 软引用和外键都去掉
            dyo.set("preset", '1');
            dyo.set("enable", "0");
            dyo.set("fatvsemployee", 0L);
            dyo.set("msgchannel",  0L);
            dyo.set("publicaccount", " ");
            dyo.set("creator", 1L);
        }
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                // The overwritten values must be saved before genInsertSQL runs, because it builds
                // SQL from the stored rows rather than from these in-memory objects.
                SaveServiceHelper.update(urgeSchemeArr);

                /*
                 * 导出转义后的方案数据
                 */
                sqlMapListFATVS.addAll(FATVSExportSqlHelper.genInsertSQL("fatvs_urge_scheme", filter, "fid"));
                // 然后还原方案
                DynamicObject[] reUrgeSchemeArr = BusinessDataServiceHelper.load(ids , EntityMetadataCache.getDataEntityType("fatvs_urge_scheme"));
                // Restoring relies on every reloaded id having an entry in oriValueMap; an id
                // missing from the map would give a null map and fail here.
                for (DynamicObject dyo : reUrgeSchemeArr) {
                    // 还原原始的数据设置
                    Map<String, Object> map = oriValueMap.get(dyo.get("id"));
                    dyo.set("preset", map.get("preset"));
                    dyo.set("enable", map.get("enable"));
                    dyo.set("fatvsemployee", map.get("fatvsemployee"));
                    dyo.set("msgchannel", map.get("msgchannel"));
                    dyo.set("publicaccount", map.get("publicaccount"));
                    dyo.set("creator", map.get("creator"));
                }
                // Saving the restored values in the same transaction leaves the schemes as they
                // were once it commits.
                SaveServiceHelper.update(reUrgeSchemeArr);

                /*
                 * 2、方案的扩展属性
                 */
                if(extPropNum != null) {
                    List<Object> extPropIds = QueryServiceHelper.queryPrimaryKeys("fatvs_urge_bizobjext" ,
                            new QFilter("number", "in", extPropNum).toArray(), "id", -1);
                    // The extension property helper gets its own throwaway StringBuilder, and its
                    // SQL maps are merged into the scheme group.
                    sqlMapListFATVS.addAll(UrgeBizObjExtPropHelper.exportInsertSQL(extPropIds.toArray() , new StringBuilder(), view, false));
                }

                /*
                 * 导出定时任务的任务定义数据
                 */
                String taskDefineFilter = new QFilter("fid", "in", allTaskDefineIdList).toString();
                // Task definitions are selected by the derived "fatvs_" ids built in the loop
                // above.
                sqlMapListSys.addAll(FATVSExportSqlHelper.genInsertSQL("sch_taskdefine", taskDefineFilter, "fid"));
                // 导出定时任务的任务数据
                String jobFilter = new QFilter("fid", "in", allJobIdList).toString();
                //先停用方案，所有方案导出的方案都是停用状态
                FATVSScheduleHelper.setEnable(enablePlanIdList, false);
                // Job rows are read while the enabled plans are switched off, so the exported jobs
                // reflect the disabled state.
                sqlMapListSys.addAll(FATVSExportSqlHelper.genInsertSQL("sch_job", jobFilter, "fid"));
                // 导出定时任务的方案数据
                String schFilter = new QFilter("fid", "in", allPlanIdList).toString();
                sqlMapListSys.addAll(FATVSExportSqlHelper.genInsertSQL("sch_schedule", schFilter, "fid"));
                // 导出定时任务的方案分录数据
                FATVSScheduleHelper.setEnable(enablePlanIdList, true);
                // Schedule entry rows use a different overload with an explicit column list, and
                // its single result map is added rather than a list.
                sqlMapListSys.add(FATVSExportSqlHelper.genInsertSQL("sys", "t_sch_schedule_entry",
                        "fid,fjobnumber,fentryid,fseq", schFilter, "fid"));
            } catch (Exception e){
                // 出错时回滚
                txHandle.markRollback();
                // The exception is rethrown after the rollback mark, so the caller sees the
                // failure and the scheme writes made in this transaction are not committed.
                throw e;
            }
        }

        // The scheme script receives a copy of sb, so only the schedule script call can change the
        // caller's builder.
        FATVSFileHelper.exportInsertSQLScriptFile(new StringBuilder(sb), sqlMapListFATVS, "kd_X.X.X_fatvs_urge_scheme.sql" , view, true);
        FATVSFileHelper.exportInsertSQLScriptFile(sb, sqlMapListSys, "kd_X.X.X_fatvs_urge_scheme_schedule.sql" , view, false);
    }
}
