/*
 * Builds and caches, per entity number, a UrgeEntityTypeDto: a clone of the entity's main type to
 * which the extension properties configured in fatvs_urge_bizobjext are added. For a top-level
 * build, the same extension properties of every referenced basedata entity are also attached to
 * the reference fields. The extension rows are read by the query methods further down. Built DTOs
 * live in FatvsLocalCache under "urge_entitytype_" plus the entity number, and a separate key set
 * records which entity numbers are cached. Clearing an entity also evicts cached DTOs that
 * reference it. The export method writes insert SQL for extension rows after temporarily marking
 * them as preset.
 */
package kd.fi.fatvs.business.urge.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityMetadataProvider;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefPropType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.MulBasedataProp;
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
import kd.fi.fatvs.common.cache.FatvsLocalCache;
import kd.fi.fatvs.common.utils.UrgePropBuilder;

/**
 * 催收事项对象扩展字段帮助类
 *
 */
public class UrgeBizObjExtPropHelper {
    private final static Log log = LogFactory.getLog(UrgeBizObjExtPropHelper.class);

    /**
     * 从缓存中获取 UrgeEntityTypeDto，若缓存中没有，则构建一个 UrgeEntityTypeDto 并缓存
     *
     * @param entityNumber {@link String} 实体编码
     * @return {@link UrgeEntityTypeDto}
     */
    public static UrgeEntityTypeDto getEntityTypeWithExtPropsFromCache(String entityNumber) {
        // Reads the extension rows itself and starts the build with the entity number as the whole
        // invoke chain, which makes this a top-level, cacheable build.
        return getEntityTypeWithExtPropsFromCache(entityNumber, entityNumber, getUrgeBizObjExtDyos(entityNumber));
    }

    /**
     * 从缓存中获取 UrgeEntityTypeDto，若缓存中没有，则构建一个 UrgeEntityTypeDto 并缓存
     *
     * @param entityNumber          {@link String} 实体编码
     * @param urgeBizObjExtDyos {@link DynamicObjectCollection} 催收事项对象扩展动态实体集合
     * @return {@link UrgeEntityTypeDto}
     */
    public static UrgeEntityTypeDto getEntityTypeWithExtPropsFromCache(String entityNumber, DynamicObjectCollection urgeBizObjExtDyos) {
        // Uses caller-supplied extension rows and still builds at top level, with a chain that has
        // no dot.
        return getEntityTypeWithExtPropsFromCache(entityNumber, entityNumber, urgeBizObjExtDyos);
    }

    /**
     * 从缓存中获取 UrgeEntityTypeDto，若缓存中没有，则构建一个 UrgeEntityTypeDto，首次调用时缓存
     *
     * @param entityNumber          {@link String} 实体编码
     * @param invokeChain           {@link String} 调用链
     * @param urgeBizObjExtDyos {@link DynamicObjectCollection} 催收事项对象扩展动态实体集合
     * @return {@link UrgeEntityTypeDto}
     */
    private static UrgeEntityTypeDto getEntityTypeWithExtPropsFromCache(String entityNumber, String invokeChain, DynamicObjectCollection urgeBizObjExtDyos) {
        // The invoke chain is the entity number, extended with "." and the referenced entity for
        // each nested build; a chain containing a dot marks a nested build.
        if (StringUtils.isEmpty(entityNumber) || StringUtils.isEmpty(invokeChain)) {
            throw new IllegalArgumentException("'entityNumber' and 'invokeChain' cannot be empty.");
        }

        // Any cached DTO is returned before the chain is looked at, so a nested lookup also reuses
        // a top-level cached build of the referenced entity.
        UrgeEntityTypeDto entityTypeDto = (UrgeEntityTypeDto) FatvsLocalCache.get("urge_entitytype_" + entityNumber);
        if (entityTypeDto != null) {
            return entityTypeDto;
        }

        // 不是第一次调用，且没有扩展属性时，不处理扩展字段
        if (CollectionUtils.isEmpty(urgeBizObjExtDyos) && invokeChain.indexOf('.') > 0) {
            log.info("非首次调用且实体没有配置扩展属性，entityNumber = {}, invokeChain = {}", entityNumber, invokeChain);
            return null;
        }

        MainEntityType mainEntityType;
        try {
            // The extension properties are added to this clone rather than to the instance
            // returned by the metadata cache. A failed clone yields null, which nested callers
            // treat as "nothing to attach".
            mainEntityType = (MainEntityType) EntityMetadataCache.getDataEntityType(entityNumber).clone();
        } catch (CloneNotSupportedException e) {
            log.error("实体类型不支持clone", e);
            return null;
        }

        // Must run before addRefExtProps, which skips the properties this step marks as
        // extensions.
        entityTypeDto = buildUrgeEntityType(urgeBizObjExtDyos, mainEntityType);

        // 为实体类型增加引用带出属性
        addRefExtProps(entityTypeDto, invokeChain);

        // 列过滤设置的过滤，只留扩展属性
        EntityTypeUtil etu = new EntityTypeUtil();
        // Filter columns are computed from the type after the extension properties were added.
        // Every column whose fieldName the DTO does not report as an extension property is
        // removed.
        List<Map<String, Object>> filterColumns = etu.getFilterColumns(mainEntityType);
        Iterator<Map<String, Object>> it = filterColumns.iterator();
        while (it.hasNext()) {
            Map<String, Object> next = it.next();
            if (!entityTypeDto.isExtProp(String.valueOf(next.get("fieldName")))) {
                it.remove();
            }
        }
        entityTypeDto.setFilterColumns(filterColumns);

        // 缓存
        if (invokeChain.indexOf('.') < 0) {
            // Only top-level builds are stored; nested builds are returned to doBasedataProp and
            // then dropped. The key set is updated after the DTO itself is stored.
            FatvsLocalCache.put("urge_entitytype_" + entityNumber, entityTypeDto);
            updateAndGetEntityTypeKey(Collections.singleton(entityNumber), "add");
        }

        return entityTypeDto;
    }

    /**
     * 记录本地缓存中 UrgeEntityTypeDto 的缓存信息
     * 
     * @param entityNumberSet {@link Set<String>} 实体编码集合
     * @param operate {@link String} 操作(add, remove)，不属于这两个操作，就只返回
     * @return {@link Set<String>} 本地缓存中 UrgeEntityTypeDto 的缓存key
     */
    synchronized public static Set<String> updateAndGetEntityTypeKey(Set<String> entityNumberSet, String operate) {
        // The key set holds entity numbers, not full cache keys. Synchronization covers the
        // read-modify-write of this shared set; a missing set starts empty.
        Set<String> entityTypeKeySet = (Set<String>) FatvsLocalCache.get("urge_entitytype_-key-");
        if (entityTypeKeySet == null) {
            entityTypeKeySet = new HashSet<String>(16);
        }

        // With a null or empty input, the cached set is only read. An operate other than "add" or
        // "remove" writes the set back unchanged.
        if (entityNumberSet != null && !entityNumberSet.isEmpty()) {
            if ("add".equals(operate)) {
                entityTypeKeySet.addAll(entityNumberSet);
            } else if ("remove".equals(operate)) {
                entityTypeKeySet.removeAll(entityNumberSet);
            }
            FatvsLocalCache.put("urge_entitytype_-key-", entityTypeKeySet);
        }

        // A copy, so that callers read and change it outside the lock without touching the cached set.
        return new HashSet<String>(entityTypeKeySet);
    }

    /**
     * 构建扩展属性后的 UrgeEntityTypeDto
     *
     * @param urgeBizObjExtDyos {@link DynamicObjectCollection} 催收事项对象扩展动态实体集合
     * @param mainEntityType    {@link MainEntityType} 所构建 UrgeEntityTypeDto中的 MainEntityType
     * @return {@link UrgeEntityTypeDto}
     */
    private static UrgeEntityTypeDto buildUrgeEntityType(DynamicObjectCollection urgeBizObjExtDyos, MainEntityType mainEntityType) {
        // Each extension row becomes one property from its name, number, attribtype and
        // attribjson_tag. The property goes into the DTO's own list and into the main type. An
        // empty collection yields a DTO with no extension properties around the cloned type.
        UrgeEntityTypeDto entityTypeDto = new UrgeEntityTypeDto();
        List<DynamicProperty> extProps = entityTypeDto.getExtProps();
        for (DynamicObject bizObjExtDyo : urgeBizObjExtDyos) {
            String propName = bizObjExtDyo.getString("name");
            String propNum = bizObjExtDyo.getString("number");
            String type = bizObjExtDyo.getString("attribtype");
            String extraInfoJson = bizObjExtDyo.getString("attribjson_tag");
            DynamicProperty prop = UrgePropBuilder.createProperty(propName, propNum, type, extraInfoJson);
            extProps.add(prop);
            mainEntityType.addProperty(prop);
        }
        entityTypeDto.setMainEntityType(mainEntityType);
        return entityTypeDto;
    }

    /**
     * 构建引用属性，在 UrgeEntityTypeDto 中的 MainEntityType 的动态属性(DynamicProperty) 上添加相应的扩展属性
     * 只处理第一层引用
     *
     * @param entityTypeDto {@link UrgeEntityTypeDto} 正在构建的 UrgeEntityTypeDto
     * @param invokeChain   {@link String} 调用链
     */
    private static void addRefExtProps(UrgeEntityTypeDto entityTypeDto, String invokeChain) {
        // A nested chain such as "a.b" splits into two parts, so only the top-level entity's
        // references are extended; referenced entities are never extended from their own
        // references.
        if (StringUtils.isEmpty(invokeChain) || invokeChain.split("\\.").length >= 2) {
            return;
        }
        MainEntityType mainEntityType = entityTypeDto.getMainEntityType();
        DataEntityPropertyCollection properties = mainEntityType.getProperties();
        // Top-level basedata fields are handled directly. Entry properties are scanned one level
        // deep for basedata fields inside them.
        for (IDataEntityProperty ideProperty : properties) {
            if (entityTypeDto.isExtProp(ideProperty.getName())) {
                continue;
            }
            if (ideProperty instanceof IBasedataField) {
                doBasedataProp(entityTypeDto, (IBasedataField) ideProperty, invokeChain);
            } else if (ideProperty instanceof EntryProp) {
                doEntryProp(entityTypeDto, (EntryProp) ideProperty, invokeChain);
            }
        }
    }

    /**
     * 构建 basedataProp，为 基础资料(引用)属性 添加相应的扩展属性
     *
     * @param entityTypeDto {@link UrgeEntityTypeDto} 正在构建的 UrgeEntityTypeDto
     * @param basedataField {@link IBasedataField} 基础资料(引用)属性
     * @param invokeChain   {@link String} 调用链
     */
    private static void doBasedataProp(UrgeEntityTypeDto entityTypeDto, IBasedataField basedataField, String invokeChain) {
        // For a FlexProp with no base entity id, the base property key stands in as the referenced
        // entity number.
        String refEntityNum = basedataField.getBaseEntityId();
        // 弹性域属性取其基础属性标识
        if (StringUtils.isEmpty(refEntityNum) && basedataField instanceof FlexProp) {
            refEntityNum = ((FlexProp) basedataField).getBasePropertyKey();
        }
        if (StringUtils.isEmpty(refEntityNum)) {
            log.error(entityTypeDto.getMainEntityType().getName() + "中" + basedataField.getName() + "属性不支持扩展");
            return;
        }
        // Example: entity a whose field points to entity b calls with chain "a.b". If b is
        // uncached and has no extension rows, null comes back and the field is left alone.
        UrgeEntityTypeDto refEntityTypeDto = getEntityTypeWithExtPropsFromCache(refEntityNum, invokeChain + "." + refEntityNum,
                getUrgeBizObjExtDyos(refEntityNum));
        if (refEntityTypeDto == null) {
            return;
        }
        // Each field gets its own clones of the referenced extension properties, so two fields
        // pointing at the same entity never share property instances.
        List<DynamicProperty> extPropsClone = refEntityTypeDto.getExtProps().stream().map(p -> {
            Object pClone = null;
            try {
                pClone = p.clone();
            } catch (CloneNotSupportedException e) {
                log.error(p.getName() + "属性不支持clone", e);
            }
            return (DynamicProperty) pClone;
        }).collect(Collectors.toList());

        // BasedataProp takes the clones on its complex property type, and MulBasedataProp on its
        // collection item type. Any other IBasedataField gets nothing attached here, although the
        // clones are still recorded in refExtProps below.
        if (basedataField instanceof BasedataProp) {
            ((BasedataProp) basedataField).getDynamicComplexPropertyType().getProperties().addAll(extPropsClone);
        } else if (basedataField instanceof MulBasedataProp) {
            ((MulBasedataProp) basedataField).getDynamicCollectionItemPropertyType().getProperties().addAll(extPropsClone);
        }
        Map<String, DynamicProperty> refExtProps = entityTypeDto.getRefExtProps();
        String propName = basedataField.getName();
        extPropsClone.forEach(p -> {
            // Keys join the reference field name and the extension name, for example field f with
            // extension e gives "f.e". Fields found inside entries are keyed by their own name
            // without the entry name.
            refExtProps.put(propName + "." + p.getName(), p);
        });
    }

    /**
     * 构建 entryProp，为 分录对象属性 内的 基础资料(引用)属性 添加相应的扩展属性
     *
     * @param entityTypeDto {@link UrgeEntityTypeDto} 正在构建的 UrgeEntityTypeDto
     * @param entryProp     {@link EntryProp} 分录对象属性
     * @param invokeChain   {@link String} 调用链
     */
    private static void doEntryProp(UrgeEntityTypeDto entityTypeDto, EntryProp entryProp, String invokeChain) {
        // Only the direct properties of the entry's item type are examined; nested entries are not
        // descended into.
        DataEntityPropertyCollection properties = entryProp.getDynamicCollectionItemPropertyType().getProperties();
        for (IDataEntityProperty ideProperty : properties) {
            if (entityTypeDto.isExtProp(ideProperty.getName())) {
                continue;
            }
            if (ideProperty instanceof IBasedataField) {
                doBasedataProp(entityTypeDto, (IBasedataField) ideProperty, invokeChain);
            }
        }
    }

    /**
     * 清除 UrgeEntityTypeDto 本地缓存
     * 
     * @param entityName {@link String} 实体编码
     */
    public static void clearUrgeEntityTypeCache(String entityName) {
        // An empty name is ignored silently, whereas the set overload logs an empty input.
        if (StringUtils.isEmpty(entityName)) {
            return;
        }
        clearUrgeEntityTypeCache(Collections.singleton(entityName));
    }

    /**
     * 清除 UrgeEntityTypeDto 本地缓存
     * 
     * @param entityNameSet {@link Set<String>} 实体编码集合
     */
    public static void clearUrgeEntityTypeCache(Set<String> entityNameSet) {
        if (CollectionUtils.isEmpty(entityNameSet)) {
            log.info("clearUrgeEntityTypeCache() end. entityNameSet is empty");
            return;
        }

        // Cache keys for the named entities are collected first; referencing entities are added
        // below.
        Set<String> needRemove = new HashSet<String>(8);
        entityNameSet.forEach(p -> needRemove.add("urge_entitytype_" + p));

        // Receives a copy of the key set, so removeAll here leaves the cached set untouched.
        Set<String> entityTypeKeySet = updateAndGetEntityTypeKey(null, null);
        entityTypeKeySet.removeAll(entityNameSet);
        EntityMetadataProvider provider = new EntityMetadataProvider();
        for (String entityNum : entityTypeKeySet) {
            UrgeEntityTypeDto entityTypeDto = (UrgeEntityTypeDto) FatvsLocalCache.get("urge_entitytype_" + entityNum);
            if (entityTypeDto != null) {
                // A cached DTO of another entity carries clones of the referenced entities'
                // extension properties. If it references any cleared entity, it is evicted as
                // well. Example: clearing {b} with {a, b, c} cached, where a references b, removes
                // the entries for b and a.
                Set<String> refEntities = provider.getRefEntityType(entityNum).getRefPropTypes().stream().map(RefPropType::getId).collect(Collectors.toSet());
                refEntities.retainAll(entityNameSet);
                if(!refEntities.isEmpty()){
                    needRemove.add("urge_entitytype_" + entityNum);
                }
            }
        }
        
        // The DTOs are removed first, and then the prefix is stripped from each key to recover the
        // entity numbers to drop from the key set.
        FatvsLocalCache.remove(needRemove.toArray(new String[0]));
        updateAndGetEntityTypeKey(needRemove.stream().map(p -> p.substring("urge_entitytype_".length())).collect(Collectors.toSet()), "remove");
    }

    /**
     * 获取实体的催收业务对象扩展信息
     *
     * @param entityNumber {@link String} 实体编码
     * @return {@link DynamicObjectCollection} 催收业务对象扩展动态对象集合
     */
    public static DynamicObjectCollection getUrgeBizObjExtDyos(String entityNumber) {
        return getUrgeBizObjExtDyos(Collections.singleton(entityNumber));
    }

    /**
     * 获取实体的催收业务对象扩展信息
     *
     * @param entityNumbers {@link Set<String>} 实体编码集合
     * @return {@link DynamicObjectCollection} 催收业务对象扩展动态对象集合，实体编码集合为空时返回空集合
     */
    public static DynamicObjectCollection getUrgeBizObjExtDyos(Set<String> entityNumbers) {
        // The selected fields include those buildUrgeEntityType reads: name, number, attribtype
        // and attribjson_tag.
        if (!CollectionUtils.isEmpty(entityNumbers)) {
            QFilter entityNumFil = new QFilter("sourceobj.number", "in", entityNumbers);
            String selFields = String.join(",", "name", "number", "attribtype", "attribsource", "plugin", "attribjson_tag", "sourceobj.number", "bizapp.number");
            return QueryServiceHelper.query("fatvs_urge_bizobjext", selFields, new QFilter[]{
                    entityNumFil
            });
        }
        // An empty or null set skips the query and returns an empty collection typed as
        // fatvs_urge_bizobjext.
        return new DynamicObjectCollection(new DynamicObjectType("fatvs_urge_bizobjext"), null);
    }

    /**
     * 获取所有催收业务对象扩展信息
     *
     * @return {@link Map<String, List<DynamicObject>>} key=实体编码，value=相应的业务对象扩展动态对象列表
     */
    public static Map<String, List<DynamicObject>> getUrgeBizObjExtDyos() {
        // "1=1" applies no restriction, so every extension row is loaded.
        QFilter allFil = QFilter.of("1=1");
        String selFields = String.join(",", "name", "number", "attribtype", "attribsource", "plugin", "attribjson_tag", "sourceobj.number", "bizapp.number");

        DynamicObjectCollection bizObjCol = QueryServiceHelper.query("fatvs_urge_bizobjext", selFields, new QFilter[]{
                allFil
        });
        Map<String, List<DynamicObject>> resultMap = new HashMap<>(8);
        for (DynamicObject bizObj : bizObjCol) {
            // Rows are grouped by their source entity number, in query order within each list.
            resultMap.computeIfAbsent(bizObj.getString("sourceobj.number"), p -> new ArrayList<>(8)).add(bizObj);
        }

        return resultMap;
    }

    /**
     * 获取单独、自定义的催收业务对象扩展信息，不包括预置扩展属性
     *
     * @return {@link Map<String, Set<String>>} key=实体编码，value=相应的业务对象自定义扩展字段编码
     */
    public static Map<String, Set<String>> getNonPresetUrgeBizObjExtProp() {
        String selFields = String.join(",", "number", "sourceobj.number", "preset");

        // Only rows whose preset is '0' are read.
        DynamicObjectCollection bizObjCol = QueryServiceHelper.query("fatvs_urge_bizobjext", selFields, new QFilter("preset", "=", '0').toArray());
        Map<String, Set<String>> resultMap = new HashMap<>(8);
        for (DynamicObject bizObj : bizObjCol) {
            // Each entity maps to the set of its custom field numbers, so a repeated number is
            // kept once.
            resultMap.computeIfAbsent(bizObj.getString("sourceobj.number"), p -> new HashSet<>(8)).add(bizObj.getString("number"));
        }

        return resultMap;
    }

    /**
     * 导出创建插入 sql
     *
     * @param ids  催收业务对象扩展表静态数据id
     * @param sb   导出的SQL内容容器
     * @param view 用于弹出路径选择页
     * @param exportFile 是否导出文件
     * @return 创建插入 sql内容
     */
    public static List<Map<String, Object>> exportInsertSQL(Object[] ids, StringBuilder sb, IFormView view, boolean exportFile) {
        // The rows are loaded in full so they can be saved back with changed values.
        DynamicObject[] objExtArr = BusinessDataServiceHelper.load(ids, EntityMetadataCache.getDataEntityType("fatvs_urge_bizobjext"));
        // 临时设置为预置，并记录原值
        Map<Object, Map<String, Object>> oriValueMap = new HashMap<>(objExtArr.length);
        for (DynamicObject dyo : objExtArr) {
            // The original preset and creator of each row are kept by id for the restore step
            // below.
            Map<String, Object> map = oriValueMap.computeIfAbsent(dyo.get("id"), p -> new HashMap<>(2));
            map.put("preset", dyo.get("preset"));
            map.put("creator", dyo.get("creator_id"));

            // Generated inserts thus carry preset '1' and creator 1 instead of the row's own
            // values.
            dyo.set("preset", '1');
            dyo.set("creator", 1L);
        }

        // The temporary marking, the SQL generation and the restore all run in one new transaction
        // that is independent of any caller transaction.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                // The marked values must be saved before genInsertSQL reads the rows.
                SaveServiceHelper.update(objExtArr);

                // Each returned map is one generated insert for the selected fid values.
                List<Map<String, Object>> sqlMapList = FATVSExportSqlHelper.genInsertSQL("fatvs_urge_bizobjext", new QFilter("fid", "in", ids).toString(), "fid");
                // 恢复
                DynamicObject[] reObjExtArr = BusinessDataServiceHelper.load(ids, EntityMetadataCache.getDataEntityType("fatvs_urge_bizobjext"));
                // The rows are reloaded rather than reusing the marked array before the saved
                // original values are put back.
                for (DynamicObject dyo : reObjExtArr) {
                    Map<String, Object> map = oriValueMap.get(dyo.get("id"));
                    dyo.set("preset", map.get("preset"));
                    dyo.set("creator", map.get("creator"));
                }
                SaveServiceHelper.update(reObjExtArr);

                // The script file is written only after the restore save, and only when requested.
                if (exportFile) {
                    FATVSFileHelper.exportInsertSQLScriptFile(sb, sqlMapList, "kd_X.X.X_fatvs_urge_bizobjext.sql", view, true);
                }

                return sqlMapList;
            } catch (Exception e) {
                // Any failure, including one in the file export, rolls back the marking and the
                // restore together before the exception propagates.
                txHandle.markRollback();
                throw e;
            }
        }
    }
}
