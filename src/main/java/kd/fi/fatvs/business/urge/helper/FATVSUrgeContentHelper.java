/*
 * Builds the text of reminder messages from a JSON array of content segments, each with a pretext,
 * a posttext, an optional function (count or sum) and an optional dotted field path in urgeobj,
 * for a list of records of one entity. separateType reads field values per record, aggregates
 * fields inside collection entries, stores them per user and per record, and then calls
 * formatSeparateContent to build one text per user and record. combineType instead joins records
 * with their users and adds count and sum results per user into the caller's funcValueMap, which
 * formatCombineContent later turns into one text per user. So combineType must fill that map
 * before formatCombineContent reads it. The metadata walks along dotted paths decide which fields
 * live inside collection entries, and getValueFormat turns dates, times and combo values into
 * display form before desensitizing.
 */
package kd.fi.fatvs.business.urge.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.lang.Lang;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.servicehelper.privacy.PrivacyCenterServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.fatvs.business.urge.matcher.ExtPropDataSetBuilder;

/**
 * Has only static methods and no fields, so calls share state only through the maps the caller
 * passes in.
 */
public class FATVSUrgeContentHelper {
    /**
     * 提醒内容和发送方式分开(同条提醒、按照业务)
     */
    public static Map<Long, Map<Object, String>> separateType(String contentJson, Map<Long, String> userLangMap, String entityNumber, List<Object> dataIdList, Map<Object, List<Long>> userObjIdMap) {
        // Result is user id, then record id, then finished text; it stays empty when contentJson
        // is empty.
        Map<Long, Map<Object, String>> contentMap = new HashMap<>(16);
        if (StringUtils.isNotEmpty(contentJson)) {
            JSONArray contentArr = JSONObject.parseArray(contentJson);
            // Index 0 maps an entry alias to its field paths and index 1 maps it to
            // "function,urgeobj" strings; with no entry fields both hold one "" key with an empty
            // set, so the loop below still runs once.
            List<Map<String, Set<String>>> entryFuncAndFieldsList = FATVSUrgeContentHelper.getEntryFuncAndFields(contentArr, entityNumber);
            int contentSize = contentArr.size();
            Set<String> fieldSet = new HashSet<>(contentSize);
            // Only header-level paths are collected here; paths inside a collection entry are read
            // through the entry map instead.
            for (int i = 0; i < contentSize; i++) {
                JSONObject contentObj = contentArr.getJSONObject(i);
                String urgeObj = contentObj.getString("urgeobj");
                if (StringUtils.isNotEmpty(urgeObj) && !FATVSUrgeContentHelper.isOneToManySubProp(entityNumber, urgeObj)) {
                    fieldSet.add(urgeObj);
                }
            }
            // Filled by setContentParamMap as user id, then record id, then value key, then value.
            Map<Long, Map<Object, Map<String, Object>>> contentParamMap = new HashMap<>(16);

            //查找对应的提醒对象数据，取到需要的字段，存放到contentParamMap
            if (!fieldSet.isEmpty() || !entryFuncAndFieldsList.get(0).isEmpty()) {
                // "id" is needed because setContentParamMap looks up the users of each row by
                // row.get("id").
                fieldSet.add("id");
                // One query per entry alias, each carrying all header fields plus that entry's
                // fields.
                for (Map.Entry<String, Set<String>> entry : entryFuncAndFieldsList.get(0).entrySet()) {
                    Set<String> allFieldSet = new HashSet<>(fieldSet);
                    allFieldSet.addAll(entry.getValue());
                    ExtPropDataSetBuilder extPropDataSetBuilder = new ExtPropDataSetBuilder(entityNumber, allFieldSet);
                    try (DataSet dataSet = extPropDataSetBuilder.create(dataIdList)) {
                        Set<String> entryFuncStrSet = entryFuncAndFieldsList.get(1).get(entry.getKey());
                        //此处进行分组，得到分录的分组聚合值
                        if (entryFuncStrSet != null && !entryFuncStrSet.isEmpty()) {
                            // The grouping works on a copy because the same dataset is iterated
                            // again below for the raw rows.
                            try (DataSet dataSetCopy = dataSet.copy()) {
                                // Grouping by the header fields, id included, gives one row per
                                // record with the aggregates over its entry rows.
                                GroupbyDataSet groupByDataSet = dataSetCopy.groupBy(fieldSet.toArray(new String[0]));
                                for (String entryFuncStr : entryFuncStrSet) {
                                    String[] entryFuncStrArr = entryFuncStr.split(",");
                                    // The result column is the function string without its comma,
                                    // e.g. "count,entryentity.qty" gives "countentryentity.qty",
                                    // the same key formatSeparateContent builds by joining
                                    // function and urgeobj.
                                    if ("count".equalsIgnoreCase(entryFuncStrArr[0])) {
                                        groupByDataSet = groupByDataSet.count(entryFuncStr.replace(",", ""));
                                    } else {
                                        groupByDataSet = groupByDataSet.sum(entryFuncStrArr[1], entryFuncStr.replace(",", ""));
                                    }
                                }
                                try (DataSet resultDataSet = groupByDataSet.finish()) {
                                    for (Row row : resultDataSet) {
                                        // The function strings are passed as the field set;
                                        // setContentParamMap strips the comma, so it reads exactly
                                        // the columns named above.
                                        setContentParamMap(contentParamMap, entityNumber, userObjIdMap, row, entryFuncStrSet);
                                    }
                                }
                            }
                        }
                        // Raw rows come after the aggregates; each entry row of a record repeats
                        // its header values, which are simply written again.
                        for (Row row : dataSet) {
                            setContentParamMap(contentParamMap, entityNumber, userObjIdMap, row, allFieldSet);
                        }
                    }
                }
            }
            //此处遍历当前用户id-对象数据id，调用算法，将content_json中的对象文本和参数文本进行组装
            formatSeparateContent(contentArr, userLangMap, contentMap, contentParamMap, dataIdList, userObjIdMap);
        }
        return contentMap;
    }

    /**
     * Puts the display value of each field of one row into the map of every user linked to that
     * row's record id; userObjIdMap must hold a list for each id that the query returns.
     */
    private static void setContentParamMap(Map<Long, Map<Object, Map<String, Object>>> contentParamMap, String entityNumber, Map<Object, List<Long>> userObjIdMap, Row row, Set<String> fieldSet) {
        int fieldCnt = fieldSet.size();
        Object dataId = row.get("id");
        List<Long> urgeObjIdList = userObjIdMap.get(dataId);
        for (String field : fieldSet) {
            // Names that contain a comma are aggregate columns and are never treated as entry
            // sub-fields; values of entry sub-fields from several rows of the same record are
            // joined with ";", e.g. "A;B".
            boolean oneToManySubProp = !field.contains(",") && FATVSUrgeContentHelper.isOneToManySubProp(entityNumber, field);
            field = field.replace(",", "");
            // The value is formatted by getValueFormat first and then passed through desensitizing
            // for the current language.
            Object value = PrivacyCenterServiceHelper.
                    getDesensitizeValue(entityNumber,
                            field,
                            Lang.get().toString(),
                            "LIST",
                            null,
                            getValueFormat(row, entityNumber, field));

            for (Long userId : urgeObjIdList) {
                // Nested maps are created lazily; the inner one is sized for the number of fields
                // of this row.
                Map<String, Object> map = contentParamMap.computeIfAbsent(userId, p -> new HashMap<>(16)).computeIfAbsent(dataId, p -> new HashMap<>(fieldCnt));
                if (oneToManySubProp) {
                    if (map.containsKey(field)) {
                        //多个用;分割
                        map.put(field, map.get(field) + ";" + value);
                    } else {
                        map.put(field, value);
                    }
                } else {
                    map.put(field, value);
                }
            }
        }

    }

    /**
     * For each record id and each user linked to it, appends every segment in order as pretext,
     * value and posttext, and stores the text under that user and record.
     */
    private static void formatSeparateContent(JSONArray contentArr, Map<Long, String> userLangMap, Map<Long, Map<Object, String>> contentMap, Map<Long, Map<Object, Map<String, Object>>> contentParamMap, List<Object> dataIdList, Map<Object, List<Long>> userObjIdMap) {

        for (Object dataId : dataIdList) {
            List<Long> urgeObjIdList = userObjIdMap.get(dataId);
            for (Long userId : urgeObjIdList) {
                // A missing language is fetched once and written into the caller's userLangMap, so
                // later calls reuse it.
                String lang = userLangMap.computeIfAbsent(userId, p -> InteServiceHelper.getUserLang(userId).getNumber());
                StringBuilder content = new StringBuilder();
                for (int i = 0; i < contentArr.size(); i++) {
                    JSONObject contentObj = contentArr.getJSONObject(i);
                    String pretext = FATVSMultiLangHelper.getStringByMultiLangJsonOrDefault(contentObj.getString("pretext"), lang);
                    content.append(StringUtils.isEmpty(pretext) ? "" : pretext);
                    if (!contentParamMap.isEmpty() && contentParamMap.containsKey(userId)) {
                        if (contentParamMap.get(userId).containsKey(dataId)) {
                            String function = contentObj.getString("function");
                            String urgeObj = contentObj.getString("urgeobj");
                            // The key joins function and urgeobj with no separator; a plain field
                            // with no function is looked up by its path alone.
                            Object value = contentParamMap.get(userId).get(dataId).get((StringUtils.isEmpty(function) ? "" : function) + (StringUtils.isEmpty(urgeObj) ? "" : urgeObj));
                            content.append(value == null ? "" : value);
                        }
                    }
                    String postText = FATVSMultiLangHelper.getStringByMultiLangJsonOrDefault(contentObj.getString("posttext"), lang);
                    content.append(StringUtils.isEmpty(postText) ? "" : postText);
                }
                contentMap.computeIfAbsent(userId, p -> new HashMap<>(16)).put(dataId, content.toString());
            }
        }
    }

    /**
     * 提醒内容和发送方式合并(同条提醒、按照用户)
     */
    public static void combineType(String contentJson, Map<Long, Map<String, BigDecimal>> funcValueMap, String entityNumber, List<Object> dataIdList, Map<Object, List<Long>> userObjIdMap) {
        // Results are added into funcValueMap under the user id and the "function,urgeobj" string
        // with its comma; values already there are added to, not replaced.
        if (StringUtils.isNotEmpty(contentJson)) {
            JSONArray contentArr = JSONObject.parseArray(contentJson);
            List<Map<String, Set<String>>> entryFuncAndFieldsList = FATVSUrgeContentHelper.getEntryFuncAndFields(contentArr, entityNumber);
            int contentSize = contentArr.size();
            Set<String> fieldSet = new HashSet<>(contentSize);
            Set<String> funcStrSet = new HashSet<>(contentSize);
            for (int i = 0; i < contentSize; i++) {
                JSONObject contentObj = contentArr.getJSONObject(i);
                String function = contentObj.getString("function");
                String urgeObj = contentObj.getString("urgeobj");
                // Header fields are the grouping keys of the first stage below; entry sub-fields
                // are kept out of it.
                if (StringUtils.isNotEmpty(urgeObj) && !FATVSUrgeContentHelper.isOneToManySubProp(entityNumber, urgeObj)) {
                    fieldSet.add(urgeObj);
                }
                // Header-level aggregates are kept apart from the entry aggregates, which
                // getEntryFuncAndFields supplies per alias.
                if (StringUtils.isNotEmpty(function) && !FATVSUrgeContentHelper.isOneToManySubProp(entityNumber, urgeObj)) {
                    funcStrSet.add(function + ',' + urgeObj);
                }
            }

            if (!fieldSet.isEmpty() || !entryFuncAndFieldsList.get(0).isEmpty()) {
                fieldSet.add("id");
                // Counts the entry passes so that header aggregates are added only in the first,
                // since every pass reads the same header rows again.
                int entryPass = 0;
                for (Map.Entry<String, Set<String>> entry : entryFuncAndFieldsList.get(0).entrySet()) {
                    Set<String> allFieldSet = new HashSet<>(fieldSet);
                    allFieldSet.addAll(entry.getValue());
                    ExtPropDataSetBuilder extPropDataSetBuilder = new ExtPropDataSetBuilder(entityNumber, allFieldSet);
                    // Joining id to dataid yields one row per record row and linked user, so a
                    // record shared by two users is counted once for each.
                    try (DataSet dataSet = extPropDataSetBuilder.create(dataIdList);
                         DataSet userDataSet = buildUserDataSet(userObjIdMap);
                         DataSet dataUserDataSet = dataSet.join(userDataSet).on("id", "dataid")
                                 .select(allFieldSet.toArray(new String[0]), new String[]{"userid"}).finish()) {
                        GroupbyDataSet groupByDataSet = null;
                        Set<String> entryFuncStrSet = entryFuncAndFieldsList.get(1).get(entry.getKey());
                        if (entryFuncStrSet == null) {
                            entryFuncStrSet = Collections.emptySet();
                        }
                        if (!entryFuncStrSet.isEmpty()) {
                            // First stage: grouping by user and all header fields, id included,
                            // aggregates the entry rows of each record for each user.
                            groupByDataSet = dataUserDataSet.groupBy(("userid," + String.join(",", fieldSet)).split(","));
                            for (String entryFuncStr : entryFuncStrSet) {
                                String[] entryFuncStrArr = entryFuncStr.split(",");
                                if ("count".equalsIgnoreCase(entryFuncStrArr[0])) {
                                    groupByDataSet = groupByDataSet.count(entryFuncStr.replace(",", ""));
                                } else {
                                    groupByDataSet = groupByDataSet.sum(entryFuncStrArr[1], entryFuncStr.replace(",", ""));
                                }
                            }
                        }


                        //此处进行分组，得到聚合值
                        if (groupByDataSet == null) {
                            // With no entry aggregates, the joined rows are grouped straight by
                            // user.
                            groupByDataSet = dataUserDataSet.groupBy(new String[]{"userid"});
                        } else {
                            // Second stage regroups the per-record results by user alone.
                            groupByDataSet = groupByDataSet.finish().groupBy(new String[]{"userid"});
                        }
                        Set<String> allFuncStrSet = new HashSet<>(funcStrSet);
                        allFuncStrSet.addAll(entryFuncStrSet);
                        for (String funcStr : allFuncStrSet) {
                            String[] funcStrArr = funcStr.split(",");
                            if ("count".equalsIgnoreCase(funcStrArr[0])) {
                                // 分录已计数的结果在此处求和
                                if (entryFuncStrSet.contains(funcStr)) {
                                    groupByDataSet = groupByDataSet.sum(funcStr.replace(",", ""));
                                } else {
                                    groupByDataSet = groupByDataSet.count(funcStr.replace(",", ""));
                                }
                            } else {
                                // Entry sums add up the first-stage column, whose name has no
                                // comma; header sums add up the raw field in funcStrArr[1].
                                groupByDataSet = groupByDataSet.sum(entryFuncStrSet.contains(funcStr) ? funcStr.replace(",", "") : funcStrArr[1], funcStr.replace(",", ""));
                            }
                        }
                        try (DataSet resultDataSet = groupByDataSet.finish()) {
                            int entryFuncStrSize = entryFuncStrSet.size();
                            for (Row row : resultDataSet) {
                                // Header aggregates are added only in the first entry pass so that
                                // further passes do not count them again.
                                if (entryPass == 0) {
                                    for (String funcStr : funcStrSet) {
                                        Map<String, BigDecimal> map = funcValueMap.computeIfAbsent(row.getLong("userid"), p -> new HashMap<>(funcStrSet.size()));
                                        // The result column is read as a string and turned into a
                                        // BigDecimal, then added to any total from earlier records
                                        // or calls.
                                        map.put(funcStr, map.computeIfAbsent(funcStr, p -> new BigDecimal("0")).add(new BigDecimal(row.getString(funcStr.replace(",", "")))));
                                    }
                                }
                                for (String funcStr : entryFuncStrSet) {
                                    // Entry aggregates are added in every pass, since each pass
                                    // covers a different entry.
                                    Map<String, BigDecimal> map = funcValueMap.computeIfAbsent(row.getLong("userid"), p -> new HashMap<>(entryFuncStrSize));
                                    map.put(funcStr, map.computeIfAbsent(funcStr, p -> new BigDecimal("0")).add(new BigDecimal(row.getString(funcStr.replace(",", "")))));
                                }
                            }
                        }
                    }
                    entryPass++;
                }
            }
        }
    }

    /**
     * Flattens the record-to-users map into rows of dataid and userid; e.g. record 1001 with users
     * 7 and 8 gives rows (1001, 7) and (1001, 8).
     */
    private static DataSet buildUserDataSet(Map<Object, List<Long>> userObjIdMap) {
        RowMeta rowMeta = new RowMeta(new Field[]{new Field("dataid", DataType.AnyType),
                new Field("userid", DataType.LongType)});
        DataSetBuilder dataSetBuilder = Algo.create(FATVSUrgeContentHelper.class.getName()).createDataSetBuilder(rowMeta);
        for (Map.Entry<Object, List<Long>> entry : userObjIdMap.entrySet()) {
            for (Long userId : entry.getValue()) {
                dataSetBuilder.append(new Object[]{entry.getKey(), userId});
            }
        }
        return dataSetBuilder.build();
    }

    /**
     * 提醒内容和发送方式合并(同条提醒、按照用户)
     */
    public static Map<Long, String> formatCombineContent(String contentJson, Map<Long, String> userLangMap, Map<Long, Map<String, BigDecimal>> funcValueMap, Set<Long> userIdSet) {
        // Builds one text per user in userIdSet from the totals combineType left in funcValueMap,
        // writing each segment as pretext, total and posttext.
        Map<Long, String> contentMap = new HashMap<>(userIdSet.size());
        if (StringUtils.isNotEmpty(contentJson)) {
            JSONArray contentArr = JSONObject.parseArray(contentJson);

            //遍历当前用户id，调用算法，将content_json中的对象文本和参数文本进行组装
            for (Long userId : userIdSet) {
                // Fills the caller's userLangMap on the first lookup, as in formatSeparateContent.
                String lang = userLangMap.computeIfAbsent(userId, p -> InteServiceHelper.getUserLang(userId).getNumber());
                StringBuilder content = new StringBuilder();
                for (int i = 0; i < contentArr.size(); i++) {
                    JSONObject contentObj = contentArr.getJSONObject(i);
                    String pretext = FATVSMultiLangHelper.getStringByMultiLangJsonOrDefault(contentObj.getString("pretext"), lang);
                    content.append(StringUtils.isEmpty(pretext) ? "" : pretext);
                    if (!funcValueMap.isEmpty() && funcValueMap.containsKey(userId)) {
                        // The key keeps the comma, matching combineType's keys; segments without a
                        // function find no total and add nothing between their texts.
                        BigDecimal value = funcValueMap.get(userId).get(contentObj.getString("function") + ',' + contentObj.getString("urgeobj"));
                        content.append(value == null ? "" : value);
                    }
                    String postText = FATVSMultiLangHelper.getStringByMultiLangJsonOrDefault(contentObj.getString("posttext"), lang);
                    content.append(StringUtils.isEmpty(postText) ? "" : postText);
                }
                contentMap.put(userId, content.toString());
            }
        }
        return contentMap;
    }


    /**
     * 获取子字段对应的聚合函数,获取分录和分录字段的映射
     */
    public static List<Map<String, Set<String>>> getEntryFuncAndFields(JSONArray contentArr, String entityNumber) {
        // For each segment, follows the dotted urgeobj path through complex properties until it
        // reaches a collection property, then files the path, and any "function,urgeobj" string,
        // under that collection's item alias.
        Map<String, Set<String>> fieldMap = new HashMap<>(8);
        Map<String, Set<String>> functionStrMap = new HashMap<>(8);
        // Callers read index 0 as the field map and index 1 as the function map; the list is fixed
        // in size.
        List<Map<String, Set<String>>> returnList = Arrays.asList(fieldMap, functionStrMap);

        MainEntityType dt = EntityMetadataCache.getDataEntityType(entityNumber);
        DataEntityPropertyCollection properties = dt.getProperties();
        int contentSize = contentArr.size();
        for (int i = 0; i < contentSize; i++) {
            JSONObject contentObj = contentArr.getJSONObject(i);
            String function = contentObj.getString("function");
            String urgeObj = contentObj.getString("urgeobj");
            if (StringUtils.isNotEmpty(urgeObj)) {
                // E.g. "entryentity.amount" stops at its first part when that part is a
                // collection, and is filed under its item alias.
                String[] propNameArr = urgeObj.split("\\.");
                IDataEntityProperty prop = null;
                for (int j = 0; j < propNameArr.length; j++) {
                    if (j == 0) {
                        prop = properties.get(propNameArr[j]);
                    } else {
                        if (prop instanceof DynamicComplexProperty) {
                            prop = ((DynamicComplexProperty) prop).getComplexType().getProperties().get(propNameArr[j]);
                        } else {
                            // A path that passes through a property that is neither complex nor a
                            // collection is not filed in either map.
                            break;
                        }
                    }
                    if (prop instanceof DynamicCollectionProperty) {
                        String alias = ((DynamicCollectionProperty) prop).getItemType().getAlias();
                        fieldMap.computeIfAbsent(alias, p -> new HashSet<>(contentSize)).add(urgeObj);
                        if (StringUtils.isNotEmpty(function)) {
                            functionStrMap.computeIfAbsent(alias, p -> new HashSet<>(contentSize)).add(function + ',' + urgeObj);
                        }
                        break;
                    }
                }
            }
        }
        // The "" key with empty sets lets callers loop over the field map once and still find an
        // empty function set.
        if (fieldMap.isEmpty()) {
            fieldMap.put("", Collections.emptySet());
            functionStrMap.put("", Collections.emptySet());
        }
        return returnList;
    }

    /**
     * 判断是否为一对多分录中的字段
     */
    public static boolean isOneToManySubProp(String entityNumber, String propertyName) {
        // Walks the dotted path the same way and answers true as soon as any prefix is a
        // collection property, so the collection's own name also counts; an empty entity or name
        // gives false.
        if (StringUtils.isEmpty(entityNumber) || StringUtils.isEmpty(propertyName)) {
            return false;
        }
        String[] propNameArr = propertyName.split("\\.");
        MainEntityType dt = EntityMetadataCache.getDataEntityType(entityNumber);
        DataEntityPropertyCollection properties = dt.getProperties();
        IDataEntityProperty prop = null;
        for (int i = 0; i < propNameArr.length; i++) {
            if (i == 0) {
                prop = properties.get(propNameArr[i]);
            } else {
                if (prop instanceof DynamicComplexProperty) {
                    prop = ((DynamicComplexProperty) prop).getComplexType().getProperties().get(propNameArr[i]);
                } else {
                    return false;
                }
            }
            if (prop instanceof DynamicCollectionProperty) {
                return true;
            }
        }
        return false;
    }

    /**
     * 格式转换
     */
    private static Object getValueFormat(Row row, String entityNumber, String propertyName) {
        // Turns a raw row value into display form by the type code from propertyType: 0 date, 1
        // date and time, 2 time held as seconds, 3 combo; null, empty text or code -1 leave it as
        // it is.
        Object[] typeArr = propertyType(entityNumber, propertyName);
        int type = (int) typeArr[0];
        Object value = row.get(propertyName);
        if (value != null && StringUtils.isNotEmpty(value.toString()) && type != -1) {
            if (type == 0) {
                value = new SimpleDateFormat("yyyy-MM-dd").format(value);
            } else if (type == 1) {
                value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value);
            } else if (type == 2) {
                // The seconds are set on today's date at midnight and the lenient Calendar carries
                // them over, e.g. 3725 seconds gives "01:02:05".
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, 0);//小时
                c.set(Calendar.MINUTE, 0); //分钟
                c.set(Calendar.SECOND, Integer.parseInt(String.valueOf(value))); //秒
                value = new SimpleDateFormat("HH:mm:ss").format(c.getTime());
            } else if (type == 3) {
                ComboProp prop = (ComboProp) typeArr[1];
                // The stored combo value is replaced by what getItemByName returns for it.
                value = prop.getItemByName(value.toString());
            }
        }
        return value;
    }

    /**
     * 判断属性类型
     */
    private static Object[] propertyType(String entityNumber, String propertyName) {
        // Returns the type code in slot 0, -1 when unknown, and in slot 1 the ComboProp when the
        // code is 3.
        Object[] typeArr = new Object[2];
        typeArr[0] = -1;
        if (StringUtils.isEmpty(entityNumber) || StringUtils.isEmpty(propertyName)) {
            return typeArr;
        }
        String[] propNameArr = propertyName.split("\\.");
        MainEntityType dt = EntityMetadataCache.getDataEntityType(entityNumber);
        DataEntityPropertyCollection properties = dt.getProperties();
        IDataEntityProperty prop = null;
        // Unlike the other walks, this one also steps into collection item types, so a path such
        // as "entryentity.bizdate" can reach a field inside an entry.
        for (int i = 0; i < propNameArr.length; i++) {
            if (i == 0) {
                prop = properties.get(propNameArr[i]);
            } else if (prop instanceof DynamicComplexProperty) {
                prop = ((DynamicComplexProperty) prop).getComplexType().getProperties().get(propNameArr[i]);
            } else if (prop instanceof DynamicCollectionProperty) {
                prop = ((DynamicCollectionProperty) prop).getDynamicCollectionItemPropertyType().getProperties().get(propNameArr[i]);
            } else {
                // Any other property ends the walk with no type, and later parts of the path
                // cannot restore one.
                prop = null;
            }
        }
        if (prop instanceof DateProp) {
            typeArr[0] = 0;
        } else if (prop instanceof DateTimeProp) {
            typeArr[0] = 1;
        } else if (prop instanceof TimeProp) {
            typeArr[0] = 2;
        } else if (prop instanceof ComboProp) {
            typeArr[0] = 3;
            typeArr[1] = prop;
        }
        return typeArr;
    }
}
