/*
 * String constants naming the skill card question entity and its field keys, for use in queries
 * and model access.
 */
package kd.fi.gptas.business.constant;

/**
 * 技能卡片问题表
 */
public class FGPTASSkillCard {

    /**
     * Entity key that the field constants below belong to.
     */
    public static final String  ENTITY_NAME = "gptas_skillcard";

    /**
     * 主键ID
     */
    public static final String  ID = "id";

    public static final String  ENTRYID = "entryid";

    /**
     * 序列
     */
    public static final String  SEQ = "seq";

    /**
     * 卡片名称
     */
    public static final String  CARDNAME = "cardname";

    /**
     * 数据表
     */
    public static final String  DATATABLETYPE = "datatabletype";

    public static final String  COMBOFIELD = "combofield";
}
