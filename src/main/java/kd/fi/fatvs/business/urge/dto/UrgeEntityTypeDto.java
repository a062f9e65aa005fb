/*
 * Holds the metadata used when working with an urge-related entity: its main entity type, its
 * filter column settings, and two pools of extra properties. Standard extras sit in a list and
 * reference-type extras sit in a name-keyed map. A lookup by property name checks the standard
 * list first and only then falls back to the map, so a name present in both resolves to the
 * standard property.
 */
package kd.fi.fatvs.business.urge.dto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;

/**
 * 催办单实体扩展属性
 */
public class UrgeEntityTypeDto {

    /**
     * 主实体类型
     */
    private MainEntityType mainEntityType;

    /**
     * 筛选字段参数
     */
    private List<Map<String, Object>> filterColumns;

    /**
     * 标准附加属性
     */
    private List<DynamicProperty> extProps = new ArrayList<>(8);

    /**
     * 引用类型的附加属性
     */
    private Map<String, DynamicProperty> refExtProps = new HashMap<>(8);

    public MainEntityType getMainEntityType() {
        return mainEntityType;
    }

    public void setMainEntityType(MainEntityType mainEntityType) {
        this.mainEntityType = mainEntityType;
    }

    public List<Map<String, Object>> getFilterColumns() {
        return filterColumns;
    }

    public void setFilterColumns(List<Map<String, Object>> filterColumns) {
        this.filterColumns = filterColumns;
    }

    public List<DynamicProperty> getExtProps() {
        return extProps;
    }

    public void setExtProps(List<DynamicProperty> extProps) {
        this.extProps = extProps;
    }

    public Map<String, DynamicProperty> getRefExtProps() {
        return refExtProps;
    }

    public void setRefExtProps(Map<String, DynamicProperty> refExtProps) {
        this.refExtProps = refExtProps;
    }

    public boolean isExtProp(String propNum) {
        return getExtProp(propNum) != null;
    }

    /**
     * Example: if 'fsrc' is only in refExtProps, the list scan returns null and the map entry is
     * returned. A name in neither pool yields null, which isExtProp reports as false.
     */
    public DynamicProperty getExtProp(String propNum) {
        DynamicProperty standExtProp = getStandExtProp(propNum);
        return standExtProp == null ? refExtProps.get(propNum) : standExtProp;
    }

    public boolean isStandExtProp(String propNum) {
        return getStandExtProp(propNum) != null;
    }

    /**
     * Linear scan in list order, so the first property whose name equals propNum wins and any
     * later duplicate is never returned.
     */
    public DynamicProperty getStandExtProp(String propNum) {
        for (DynamicProperty prop : extProps) {
            if (prop.getName().equals(propNum)) {
                return prop;
            }
        }
        return null;
    }
}
