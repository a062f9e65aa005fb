/*
 * Produces insert-data SQL scripts for each physical table behind an entity. The entity-level
 * method reads the entity metadata and groups column aliases by table: the main table, the
 * table-group tables and the multi-language table. It then calls the table-level method once per
 * table, which checks its arguments and hands generation to the platform's PreInsDataScriptBuilder
 * on the entity's database route. Failures surface as KDBizException.
 */
package kd.fi.fatvs.business.urge.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.sqlscript.PreInsDataScriptBuilder;
import kd.bos.util.StringUtils;

/**
 * KSQLExport Helper
 */
public class FATVSExportSqlHelper {

    /**
     * 生成实体各表的SQL脚本
     *
     * @param entityName 实体名称
     * @param filter     SQL过滤条件
     * @param orders     排序
     * @return List<Map<String, Object>>
     */
    public static List<Map<String, Object>> genInsertSQL(String entityName, String filter, String orders) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityName);
        DataEntityPropertyCollection properties = entityType.getProperties();
        String tableName = entityType.getAlias().toLowerCase(Locale.ENGLISH);

        //拼接导出的 (表名)字段名
        Map<String, Set<String>> aliasMap = new TreeMap<>(Comparator.naturalOrder());
        // The TreeMap keeps table names sorted, so the main table, being a prefix of every other
        // name, is emitted first. The multi-language table is seeded with its key and locale
        // columns so that multi-language aliases follow them.
        aliasMap.put(tableName + "_l", new LinkedHashSet<>(Arrays.asList("fpkid", "flocaleid")));

        for (IDataEntityProperty property : properties) {
            String alias = property.getAlias();
            // Only aliases beginning with f or F are exported; properties with no alias or any
            // other alias are skipped entirely.
            if (StringUtils.isNotEmpty(alias) && (alias.startsWith("f") || alias.startsWith("F"))) {
                // Multi-language text always goes into the _l table; it also goes into the main or
                // group table only when isGL is true, otherwise the loop moves on.
                if (property instanceof MuliLangTextProp) {
                    aliasMap.get(tableName + "_l").add(alias);
                    if (!((MuliLangTextProp) property).isGL()) {
                        continue;
                    }
                }

                // Example: for table t_x, a property in table group 'A' lands in t_x_a, and a
                // property with no group lands in t_x.
                if (StringUtils.isEmpty(property.getTableGroup())) {
                    aliasMap.computeIfAbsent(tableName, p -> new LinkedHashSet<>(properties.size())).add(alias);
                } else {
                    aliasMap.computeIfAbsent(tableName + '_' + property.getTableGroup().toLowerCase(Locale.ENGLISH), p -> new LinkedHashSet<>(properties.size())).add(alias);
                }
            }
        }
        // A size of two means only the seeded fpkid and flocaleid remain, i.e. no multi-language
        // field was found, so that table is not exported.
        if (aliasMap.get(tableName + "_l").size() <= 2) {
            aliasMap.remove(tableName + "_l");
        }

        List<Map<String, Object>> sqlMapList = new ArrayList<>(aliasMap.size());
        for (Map.Entry<String, Set<String>> entry : aliasMap.entrySet()) {
            String columns = String.join(",", entry.getValue());
            // Every table except the main one gets fid prepended; e.g. the _l set
            // fpkid,flocaleid,fname becomes fid,fpkid,flocaleid,fname.
            if (!entry.getKey().equals(tableName)) {
                columns = "fid," + columns;
            }
            //生成每个表的导出脚本
            sqlMapList.add(genInsertSQL(entityType.getDBRouteKey(), entry.getKey(), columns, filter, orders));
        }
        return sqlMapList;
    }

    /**
     * 生成单个表的SQL脚本
     *
     * @param dbRouteName 数据库路由名
     * @param tableName   表名
     * @param columns     列名
     * @param filter      SQL过滤条件
     * @param orders      排序
     * @return Map<String, Object>
     */
    public static Map<String, Object> genInsertSQL(String dbRouteName, String tableName, String columns, String filter,
                                                   String orders) {
        // Route, table and column list are required. Filter and orders pass through unchecked, and
        // the empty final argument is forwarded to the builder as given.
        if (StringUtils.isEmpty(dbRouteName) || StringUtils.isEmpty(tableName)
                || StringUtils.isEmpty(columns)) {
            throw new KDBizException(BosErrorCode.bOS, String.format("FATVS KSQLExport Error:%s.", ResManager.loadKDString("缺少必要参数。", "FATVSExportSqlHelper_0", "fi-fatvs-business")));
        }

        PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
        try {
            return builder.genInsertSQLScript(DBRoute.of(dbRouteName), tableName, columns, filter, orders, "");
        } catch (Exception e) {
            throw new KDBizException(e, BosErrorCode.bOS, String.format("FATVS KSQLExport Error:%s.", e.getMessage()));
        }
    }

}
