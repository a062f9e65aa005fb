/*
 * Holds the entity name and field keys of the skill table as string constants, so loads, queries
 * and filters can name gptas_skill columns without literal strings. Each value is the lowercase
 * field key itself, and the class carries no state or logic.
 */
package kd.fi.gptas.business.constant;

/**
 * 技能表
 */
public class FGPTASSkill {

    /**
     * Entity key for loading or querying the skill table; every other constant here names a field
     * inside this entity.
     */
    public static final String  ENTITY_NAME = "gptas_skill";

    /**
     * 主键
     */
    public static final String  ID = "id";

    /**
     * 技能编号
     */
    public static final String  NUMBER = "number";

    /**
     * 技能名称
     */
    public static final String  NAME = "name";

    /**
     * 技能描述
     */
    public static final String  DESCRIPTION = "description";

    /**
     * 技能卡面
     */
    public static final String  SKILLICON = "skillicon";

    /**
     * 技能类型
     */
    public static final String  SKILLTYPE = "skilltype";

    /**
     * 状态
     */
    public static final String  STATUS = "status";

    /**
     * 启用
     */
    public static final String  ENABLE = "enable";

    /**
     * 主版本ID
     */
    public static final String  MASTERID = "masterid";

    /**
     * 组织
     */
    public static final String  ORGID = "orgid";

    /**
     * 控制策略
     */
    public static final String  CTRLSTRATEGY = "ctrlstrategy";

    /**
     * 源单据ID
     */
    public static final String  SOURCEDATAID = "sourcedataid";

    /**
     * 技能位索引
     */
    public static final String  BITINDEX = "bitindex";

    /**
     * 源单技能索引
     */
    public static final String  SOURCEBITINDEX = "sourcebitindex";

    /**
     * 自定义插件
     */
    public static final String  CUSTOMPLUGIN = "customplugin";

    /**
     * 互动方式
     */
    public static final String  INTERACTIONMODE = "interactionmode";

    /**
     * 技能卡面任务ID
     */
    public static final String  GPTTASKID = "gpttaskid";

    /**
     * Field key used exactly as spelled; it is a separate field from CONFIGFORMMETAID further
     * down, so the two keys must not be swapped.
     */
    public static final String  FORMMETAID = "formmetaid";

    /**
     * 创建时间
     */
    public static final String  CREATETIME = "createtime";

    /**
     * 修改时间
     */
    public static final String  MODIFYTIME = "modifytime";

    /**
     * 技能配置表单编码
     */
    public static final String  CONFIGFORMMETAID = "configformmetaid";
}
