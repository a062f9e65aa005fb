/*
 * Builds a data set for a list of source record ids whose columns are the filter fields, with
 * extension-property columns filled from plugin results. Initialization splits the filter fields.
 * Standard fields go into queryFields and are read from the database. Extension properties are
 * recorded per owning entity, and for a dotted extension field the reference's id column is
 * queried in its place. create first calls prepareExtPropData, which queries the standard columns,
 * stores their row meta, groups the ids by entity and asks a remote plugin service for each
 * property's values by id. It then queries the rows again and merges both sources into a new data
 * set.
 */
package kd.fi.fatvs.business.urge.matcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DataSetDataType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.filter.FilterField;
import kd.bos.ext.fi.fatvs.urge.UrgePluginContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.DispatchService;
import kd.bos.service.lookup.ServiceLookup;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.fi.fatvs.business.urge.dto.UrgeEntityTypeDto;
import kd.fi.fatvs.business.urge.helper.UrgeBizObjExtPropHelper;

/**
 * <code>ExtPropDataSetBuilder</code> - 根据过滤字段构建带有扩展属性值的数据集
 */
public class ExtPropDataSetBuilder {

	private static final Log log = LogFactory.getLog(ExtPropDataSetBuilder.class);

	private UrgeEntityTypeDto entityTypeDto;
	private Map<String, FilterField> fullFilterFields; // 全字段名->过滤字段（全字段名也可唯一对应一个过滤字段）
	/**
	 * "id" maps to the main entity; a dotted extension field such as "org.ext1" adds the key
	 * "org.id" mapped to the referenced entity id.
	 */
	private Map<String, String> idFieldRefEntities; // 关联扩展属性的基础资料id字段（以及主键id字段）->对应实体编码
	/**
	 * Keys are the main entity name or a referenced entity id; values are extension property names
	 * without their path prefix.
	 */
	private Map<String, Set<String>> entityRefExtProps; // 实体->对应扩展属性
	private Set<String> queryFields; // 要查的字段
	/**
	 * Assigned only in prepareExtPropData, so it stays null until create has gone through the
	 * extension-property branch.
	 */
	private RowMeta queryFieldRowMeta; // queryFields字段的相关信息
	/**
	 * Holds id, every filter field's full name and the referenced id columns; its iteration order
	 * becomes the column order in create.
	 */
	private Set<String> targetFields; // 目标字段，即DataSet的字段

	public ExtPropDataSetBuilder(final String entityNumber, final Set<String> fieldNumbers) {
		init(entityNumber, fieldNumbers);
	}

	public ExtPropDataSetBuilder(final UrgeEntityTypeDto entityTypeDto,
			final Collection<FilterField> allFilterFields) {
		init(entityTypeDto, allFilterFields);
	}

	/**
	 * 根据实体编码、要过滤的字段编码初始化
	 *
	 * @param entityNumber 实体编码
	 * @param fieldNumbers 要过滤的字段编码
	 */
	private void init(final String entityNumber, final Set<String> fieldNumbers) {
		UrgeEntityTypeDto entityTypeDto = UrgeBizObjExtPropHelper.getEntityTypeWithExtPropsFromCache(entityNumber);

		EntityTypeUtil typeUtil = new EntityTypeUtil();
		List<FilterField> filterFields = typeUtil.getFilterFields(entityTypeDto.getMainEntityType(), false);
		// Keeps only the fields whose full name appears in fieldNumbers; names that match no
		// filter field are dropped without notice.
		List<FilterField> matchedFilterFields = filterFields.stream()
				.filter(p -> fieldNumbers.contains(p.getFullFieldName()))
				.collect(Collectors.toList());

		log.info("Start init(). entityName = {}, entityNumber = {}, fieldNumbers.size = {}, filterFields_.size = {}",
				entityTypeDto.getMainEntityType().getName(), entityNumber, fieldNumbers.size(),
				matchedFilterFields.size());

		init(entityTypeDto, matchedFilterFields);
	}

	/**
	 * Example: "billno" is standard and "org.ext1" is an extension property. This gives
	 * queryFields {id, billno, org.id} and targetFields {id, billno, org.id, org.ext1}. It also
	 * gives entityRefExtProps {org's ref entity -> {ext1}}.
	 */
	private void init(final UrgeEntityTypeDto entityTypeDto, final Collection<FilterField> filterFields) {
		this.entityTypeDto = entityTypeDto;
		String entityName = entityTypeDto.getMainEntityType().getName();

		int size = filterFields.size();
		queryFields = new HashSet<>(size);
		targetFields = new HashSet<>(size);
		fullFilterFields = new HashMap<>(size);
		idFieldRefEntities = new HashMap<>(size);
		entityRefExtProps = new HashMap<>(size);

		// 主键不一定在过滤字段里，手动添加
		queryFields.add("id");
		targetFields.add("id");
		idFieldRefEntities.put("id", entityName);

		for (FilterField ff : filterFields) {
			String fullFieldName = ff.getFullFieldName();
			final int lastIndex = fullFieldName.lastIndexOf('.');
			if (entityTypeDto.isExtProp(ff.getFieldName())) {
				if (lastIndex >= 0) {
					// For "org.ext1" this gives bdIdField "org.id" and extField "ext1".
					String bdIdField = fullFieldName.substring(0, lastIndex + 1) + "id"; // id字段
					String extField = fullFieldName.substring(lastIndex + 1);

					idFieldRefEntities.put(bdIdField, ff.getRefEntityId());
					entityRefExtProps.computeIfAbsent(ff.getRefEntityId(), p -> new HashSet<>(8)).add(extField);
					queryFields.add(bdIdField);
					targetFields.add(bdIdField);
				} else {
					// An undotted extension property belongs to the main entity and is looked up
					// later by the row's own id.
					entityRefExtProps.computeIfAbsent(entityName, p -> new HashSet<>(8)).add(fullFieldName);
				}
			} else {
				// Extension fields stay out of queryFields because the database query cannot
				// return them; create relies on this to tell the two kinds apart.
				queryFields.add(fullFieldName);
			}
			targetFields.add(fullFieldName);
			fullFilterFields.put(fullFieldName, ff);
		}
	}

	/**
	 * 返回带有扩展属性字段值的数据集
	 *
	 * @param sourceDataIds 要过滤的源数据ID集合
	 * @return DataSet
	 */
	public DataSet create(final List<Object> sourceDataIds) {
		String entityName = entityTypeDto.getMainEntityType().getName();

		// 没有扩展属性，则直接返回标准的DataSet
		if (entityRefExtProps.isEmpty()) {
			log.info("\u6ca1\u6709\u6269\u5c55\u5c5e\u6027\uff0c\u76f4\u63a5\u8fd4\u56de\u6807\u51c6\u7684DataSet. entityName = " + entityName);
			return queryStandDataSet(entityName, sourceDataIds);
		}

		// 实体 -> 扩展属性 -> id -> 属性值
		Map<String, Map<String, Map<Object, Object>>> entityPropValueMap = prepareExtPropData(entityName,
				sourceDataIds);

		// 按顺序存放字段
		String[] fieldArr = targetFields.toArray(new String[targetFields.size()]);
		DataSetBuilder dsBuilder = createDataSetBuilder(fieldArr);

		String algoKey = getClass() + ".create_0";
		QFilter[] filters = { new QFilter("id", "in", sourceDataIds) };
		try (DataSet dataSet = QueryServiceHelper.queryDataSet(algoKey, entityName,
				String.join(",", queryFields.toArray(new String[queryFields.size()])), filters, null)) {
			// 遍历数据，扩展属性值从预先准备好的数据中取
			StringBuilder logSB = new StringBuilder();
			int i = 0;
			for (Row row : dataSet) {
				Object[] values = new Object[fieldArr.length];
				final int len = fieldArr.length;
				for (int j = 0; j < len; j++) {
					String field = fieldArr[j];

					// 查询字段直接取值
					if (queryFields.contains(field)) {
						values[j] = row.get(field);
					} else {
						String extEntityName;
						String bdIdField;
						String extField;

						FilterField filterField = fullFilterFields.get(field);

						// For "org.ext1", the row's "org.id" value is the key into the ext1 values
						// of org's referenced entity.
						int lastIndex = field.lastIndexOf('.');
						if (lastIndex >= 0) {
							extEntityName = filterField.getRefEntityId();
							bdIdField = field.substring(0, lastIndex + 1) + "id";
							extField = field.substring(lastIndex + 1);
						} else {
							extEntityName = entityName;
							bdIdField = "id";
							extField = field;
						}

						Map<String, Map<Object, Object>> propValueMap = entityPropValueMap.get(extEntityName);
						Map<Object, Object> valueMap = propValueMap == null ? null : propValueMap.get(extField);
						// A property with no values yields a null column; the log text stops
						// growing once it passes 5000 characters.
						if (valueMap == null || valueMap.isEmpty()) {
							values[j] = null;
							if (logSB.length() <= 5000) {
								logSB.append("values[").append(i).append(j).append("] = null,");
							}
						} else {
							// An id that is missing from the plugin result also gives null.
							values[j] = valueMap.get(row.get(bdIdField));
						}
					}
				}
				dsBuilder.append(values);
				i++;
			}
			if (logSB.length() > 0) {
				log.info(logSB.toString());
			}
		}
		// Built after the query data set has been closed; the copied values live in the builder.
		return dsBuilder.build();
	}

	/**
	 * 查询没有扩展属性字段的DataSet。过滤条件全部是标准字段时直接返回
	 *
	 * @param entityName    实体名称
	 * @param sourceDataIds 要查的数据ID集合
	 * @return DataSet
	 */
	private DataSet queryStandDataSet(final String entityName, final List<Object> sourceDataIds) {
		String algoKey = getClass() + ".queryStandDataSet()";
		QFilter[] filters = { new QFilter("id", "in", sourceDataIds) };
		return QueryServiceHelper.queryDataSet(algoKey, entityName,
				String.join(",", queryFields.toArray(new String[queryFields.size()])), filters, null);
	}

	/**
	 * 根据字段创建动态的DataSetBuilder
	 *
	 * @param fieldArr 要构建的行类结构字段，即全字段
	 *
	 * @return DataSetBuilder 其中字段为所有字段，其中扩展属性字段没有值
	 */
	private DataSetBuilder createDataSetBuilder(final String[] fieldArr) {
		DataType[] dataTypeArr = Arrays.stream(fieldArr).map(p -> {
			// 标准字段去查询的元数据取值
			Field field = queryFieldRowMeta.getField(p, false);
			if (field != null) {
				return field.getDataType();
			}

			// 其它字段根据类型取值
			Class<?> propertyType = fullFilterFields.get(p).getFieldProp().getPropertyType();
			return DataSetDataType.getDataType(propertyType);
		}).toArray(DataType[]::new);

		RowMeta rowMeta = new RowMeta(fieldArr, dataTypeArr);
		return Algo.create(getClass() + ".createDataSetBuilder").createDataSetBuilder(rowMeta);
	}

	/**
	 * 准备扩展属性数据
	 *
	 * @param sourceEntity  源实体名称
	 * @param sourceDataIds 要查的源数据ID集合
	 * @return Map<entityName, Map<propNumber, Map<id, propValue>>>
	 */
	private Map<String, Map<String, Map<Object, Object>>> prepareExtPropData(final String sourceEntity,
			final List<Object> sourceDataIds) {
		// 哪些实体有关联扩展属性，有哪些id值
		Map<String, Set<Object>> bdDataIds = new HashMap<>(sourceDataIds.size());

		QFilter[] filters = { new QFilter("id", "in", sourceDataIds) };
		String algoKey = getClass() + ".prepareExtPropData";

		try (DataSet dataSet = QueryServiceHelper.queryDataSet(algoKey, sourceEntity,
				String.join(",", queryFields.toArray(new String[queryFields.size()])), filters, null)) {
			// Stored for createDataSetBuilder, which reads the types of the standard columns from
			// it.
			queryFieldRowMeta = dataSet.getRowMeta();
			for (Row row : dataSet) {
				for (String field : queryFields) {
					String entityNum = idFieldRefEntities.get(field);
					// Only the columns in idFieldRefEntities are collected; plain standard columns
					// are skipped.
					if (StringUtils.isNotEmpty(entityNum)) {
						bdDataIds.computeIfAbsent(entityNum, p -> new HashSet<>(8)).add(row.get(field));
					}
				}
			}
		}

		// Map<entityName, Map<propNumber, Map<id, propValue>>>
		Map<String, Map<String, Map<Object, Object>>> entityPropValueMap = new HashMap<>(entityRefExtProps.size());
		// Loads the extension property definitions for every entity that has collected ids.
		DynamicObjectCollection urgeBizObjExtDyos = UrgeBizObjExtPropHelper
				.getUrgeBizObjExtDyos(bdDataIds.keySet());

		for (DynamicObject bizObjExtDyo : urgeBizObjExtDyos) {
			String extEntityName = bizObjExtDyo.getString("sourceobj.number");
			String propNum = bizObjExtDyo.getString("number");

			Set<String> extProps = entityRefExtProps.get(extEntityName);
			// Skips definitions whose entity or property number the filter did not request.
			if (CollectionUtils.isEmpty(extProps) || !extProps.contains(propNum)) {
				log.info(CollectionUtils.isEmpty(extProps) ? "extProps is empty. entityName_ = " + extEntityName
						: "propNum(" + propNum + ") is unused.");
				continue;
			}

			Map<String, Map<Object, Object>> propValueMap = entityPropValueMap.computeIfAbsent(extEntityName,
					p -> new HashMap<>(extProps.size()));
			String source = bizObjExtDyo.getString("attribsource");
			String appNum = bizObjExtDyo.getString("bizapp.number");
			String plugin = bizObjExtDyo.getString("plugin");

			Map<Object, Object> valueMap;
			Set<Object> ids = bdDataIds.get(extEntityName);
			// Only the "plugin" source is handled; any other source leaves the property without
			// values, so create writes nulls.
			if ("plugin".equals(source)) {
				valueMap = invokeUrgeService(appNum, extEntityName, bizObjExtDyo, plugin, new ArrayList<>(ids));
			} else {
				log.info("No support other sources");
				valueMap = null;
			}

			if (valueMap != null && !valueMap.isEmpty()) {
				propValueMap.put(propNum, valueMap);
				// A size mismatch is only logged; the ids without a value become null cells in
				// create.
				if (ids.size() != valueMap.size()) {
					log.info(
							"\u5b58\u5728\u90e8\u5206id\u6ca1\u6709\u5bf9\u5e94\u7684\u6269\u5c55\u5c5e\u6027\u503c. source = {}, appNum = {}, entityName_ = {}, puglin = {}, ids.size = {}, propValueMap.size = {}",
							source, appNum, extEntityName, plugin, ids.size(), valueMap.size());
				}
			} else {
				log.info("'valueMap' is empty. source = {}, appNum = {}, entityName_ = {}, puglin = {}, ids.size = {}",
						source, appNum, extEntityName, plugin, ids.size());
			}
		}
		return entityPropValueMap;
	}

	/**
	 * 调用插件获取数据
	 *
	 * @param appNum       目标系统应用编码
	 * @param entityName  扩展属性所属实体编码
	 * @param bizObjExtDyo 业务对象扩展属性
	 * @param classpath    要调用的实现类
	 * @param sourceobjIds 单据ID
	 * @return Map<id, propValue>
	 */
	private Map<Object, Object> invokeUrgeService(final String appNum, final String entityName,
			final DynamicObject bizObjExtDyo, final String classpath, final List<Object> sourceobjIds) {
		String propName = bizObjExtDyo.getString("name");
		String propNum = bizObjExtDyo.getString("number");
		String type = bizObjExtDyo.getString("attribtype");

		UrgePluginContext urgeContext = new UrgePluginContext();
		urgeContext.setAttribName(propName);
		urgeContext.setAttribNum(propNum);
		urgeContext.setAttribType(type);
		urgeContext.setSourceobjNum(entityName);
		urgeContext.setSourceobjIds(sourceobjIds);

		// Looks up the dispatch service of the target app and calls getUrgeObjAttribValue with the
		// context as JSON and the trimmed class path; the raw Map it returns is keyed by id.
		DispatchService dispatchService = ServiceLookup.lookup(DispatchService.class, appNum);
		@SuppressWarnings("rawtypes")
		Map retObj = (Map) dispatchService.invoke("kd.bos.ext.fi.servicehelper.ServiceFactory", "FatvsUrgeService",
				"getUrgeObjAttribValue",
				new Object[] { SerializationUtils.toJsonString(urgeContext), classpath.trim() });
		return retObj;
	}
}
