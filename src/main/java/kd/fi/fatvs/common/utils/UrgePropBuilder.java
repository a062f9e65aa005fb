/*
 * Turns an extension attribute's type into a platform field property, keyed by the attribute code
 * and labelled with its name.
 */
package kd.fi.fatvs.common.utils;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateProp;

/**
 * 催办扩展属性构建工具
 */
public class UrgePropBuilder {

    /**
     * 按扩展属性类型创建可过滤的字段属性，属性标识取扩展属性编码
     *
     * @param name       扩展属性名称
     * @param number     扩展属性编码
     * @param attribType 扩展属性类型（boolean、date、decimal，其它按文本）
     * @param attribJson 扩展属性附加信息
     * @return 字段属性
     */
    public static DynamicProperty createProperty(String name, String number, String attribType, String attribJson) {
        DynamicProperty prop;
        // The string literals lead each comparison, so a null attribType matches no branch and,
        // like any unknown type, falls through to a String property.
        if ("boolean".equals(attribType)) {
            prop = new BooleanProp(number);
        } else if ("date".equals(attribType)) {
            prop = new DateProp(number);
        } else if ("decimal".equals(attribType)) {
            prop = new DynamicProperty(number, BigDecimal.class);
        } else {
            prop = new DynamicProperty(number, String.class);
        }
        prop.setDisplayName(name);
        return prop;
    }
}
