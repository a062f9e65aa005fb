/*
 * String constants giving the entity name and field keys of the skill card question option table,
 * covering option code, name, JSON data and update time.
 */
package kd.fi.gptas.business.constant;

/**
 * 技能卡片问题选项表
 */
public class FGPTASSkillCardOption {

    /**
     * Entity key that all field constants below belong to.
     */
    public static final String  ENTITY_NAME = "gptas_skillcardoption";

    /**
     * 主键ID
     */
    public static final String  ID = "id";

    /**
     * entryid
     */
    public static final String  ENTRYID = "entryid";

    /**
     * detailid
     */
    public static final String  DETAILID = "detailid";

    /**
     * 序列
     */
    public static final String  SEQ = "seq";

    /**
     * 选项编码
     */
    public static final String  OPTIONCODE = "optioncode";

    /**
     * 选项名称
     */
    public static final String  OPTIONNAME = "optionname";

    /**
     * 选项数据
     */
    public static final String  OPTIONJSON = "optionjson";

    /**
     * 选项更新时间
     */
    public static final String  OPTIONMODIFYTIME = "optionmodifytime";

}
