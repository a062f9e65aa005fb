/*
 * Narrows a list of source record ids to those that satisfy a saved filter condition, which may
 * refer to extension properties. The constructor parses the JSON condition against the cached
 * entity type and builds a QFilter from it. It converts the values of boolean extension properties
 * and prepares an ExtPropDataSetBuilder for every field the filter uses. match builds a data set
 * holding those fields, applies the filter in its string form, and collects the "id" column. When
 * the condition produces no QFilter, match returns the input list unchanged.
 */
package kd.fi.fatvs.business.urge.matcher;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterObject;
import kd.bos.entity.property.BooleanProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.fi.fatvs.business.urge.dto.UrgeEntityTypeDto;
import kd.fi.fatvs.business.urge.helper.UrgeBizObjExtPropHelper;

import org.apache.commons.lang3.BooleanUtils;

public class ExtPropConditionMatcher {
	private static final Log log = LogFactory.getLog(ExtPropConditionMatcher.class);

	private UrgeEntityTypeDto entityTypeDto;
	private QFilter qFilter;
	private ExtPropDataSetBuilder extDataSetBuilder;

	public ExtPropConditionMatcher(final String entityNumber, final String conJson) {
		this.entityTypeDto = UrgeBizObjExtPropHelper.getEntityTypeWithExtPropsFromCache(entityNumber);

		FilterCondition fc = SerializationUtils.fromJsonString(conJson, FilterCondition.class);
		FilterBuilder fb = new FilterBuilder(entityTypeDto.getMainEntityType(), fc);
		fb.buildFilter(true);
		FilterObject extFilterObject = fb.getFilterObject();
		this.qFilter = extFilterObject.getQFilter();

		// The builder is created only when a filter exists, so a null builder in match means there
		// is nothing to filter by.
		if (qFilter != null) {
			convertFilterValueType(qFilter);
			this.extDataSetBuilder = new ExtPropDataSetBuilder(entityTypeDto,
					extFilterObject.getAllFilterFields().values());
		}
	}

	/**
	 * 将过滤值的类型转为与属性类型匹配的类型。目前只转换布尔类型
	 *
	 * @param qFilter 过滤条件（含嵌套条件）
	 */
	private void convertFilterValueType(final QFilter qFilter) {
		List<QFilter.QFilterNest> nests = qFilter.getNests(true);
		// Puts the root filter first and then each filter returned by getNests(true), so the value
		// of every condition is checked.
		List<QFilter> qFilters = new ArrayList<>(nests.size() + 1);
		qFilters.add(qFilter);
		for (QFilter.QFilterNest nest : nests) {
			qFilters.add(nest.getFilter());
		}

		for (QFilter filter : qFilters) {
			DynamicProperty extProp = entityTypeDto.getExtProp(filter.getProperty());
			// Only extension properties are converted; standard properties keep the value stored
			// in the condition.
			if (extProp instanceof BooleanProp) {
				Object filterValue = filter.getValue();
				// The value is compared as text, so "true" or "yes" gives true and "1" or "0"
				// gives false.
				filter.__setValue(BooleanUtils.toBoolean(String.valueOf(filterValue)));
			}
		}
	}

	public List<Object> match(final List<Object> sourceDataIds) {
		if (extDataSetBuilder == null) {
			log.info("match end. extDataSetBuilder is null");
			return sourceDataIds;
		}

		List<Object> targetDataIds = new ArrayList<>(sourceDataIds.size());
		String filterStr = qFilter.toString();
		log.info("start match. entityNumber = {}, filterStr = {}", entityTypeDto.getMainEntityType().getName(),
				filterStr);
		// Try-with-resources closes both data sets, so the ids are copied out inside the block
		// before the sets are closed.
		try (DataSet sourceDataSet = extDataSetBuilder.create(sourceDataIds); // 添加扩展属性后数据集
				DataSet targetDataSet = sourceDataSet.filter(filterStr)) {
			for (Row row : targetDataSet) {
				targetDataIds.add(row.get("id"));
			}
		}
		return targetDataIds;
	}
}
