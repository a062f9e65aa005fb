/*
 * Builds data sets for the employee report. getMaxSkillCnt finds the largest number of distributed
 * skills held by any of the given employees. buildSkillDataSet makes a wide data set with one row
 * per employee owning a distributed skill and a picture and name column pair for each skill.
 * statisticsSkillRuntimeDataSet totals the runtime figures per employee. The count from
 * getMaxSkillCnt fixes how many column pairs buildSkillDataSet creates, and skills beyond it are
 * left out. Returned data sets belong to the caller.
 */
package kd.fi.fatvs.business.employee.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.context.RequestContext;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;
import kd.bos.util.StringUtils;

public class FATVSEmployeeRptHelper {

    public static int getMaxSkillCnt(ORM orm, DataSet empDataSet) {
        // Distributed skills that belong to an employee, with id not 0.
        QFilter skillFilter = new QFilter("distributestatus", QCP.equals, true)
            .and("employee", QCP.not_equals, 0);
        int maxSkillCount;
        // Joins against a copy so the caller's employee set stays readable. The left join keeps
        // employees without skills, whose count is null and skipped.
        try (DataSet empDataSetCopy = empDataSet.copy();
             DataSet skillDataSet = orm.queryDataSet(FATVSEmployeeRptHelper.class.getName() + ".getMaxSkillCnt",
                 "fatvs_skill", "id,employee", skillFilter.toArray());
             DataSet skillGroupDataSet = skillDataSet.groupBy(new String[]{"employee"}).count("count").finish();
             DataSet skillCountDataSet = empDataSetCopy.leftJoin(skillGroupDataSet).on("id", "employee")
                 .select(new String[]{"id"}, new String[]{"count"}).finish()) {
            int skillCnt = 0;
            for (Row row : skillCountDataSet) {
                Integer count = row.getInteger("count");
                if (Objects.nonNull(count)) {
                    // Counts 3, null and 5 give 5; if no employee has a skill the result is 0.
                    skillCnt = Math.max(skillCnt, count);
                }
            }
            maxSkillCount = skillCnt;
        }
        return maxSkillCount;
    }


    public static DataSet buildSkillDataSet(ORM orm, int maxSkillCnt) {
        // Base URL of the current tenant, used to make icon paths absolute.
        String webUrl = UrlService.getDomainContextUrlByTenantCode(RequestContext.get().getTenantCode());
        QFilter skillFilter = new QFilter("distributestatus", QCP.equals, true);
        try (DataSet skillDataSet = orm.queryDataSet(FATVSEmployeeRptHelper.class.getName() + ".buildSkillDataSet",
            "fatvs_skill", "id,picturefield,name,employee", skillFilter.toArray())) {
            // 将技能按员工id进行分组集合
            Map<Long, List<String[]>> empSkillMap = new HashMap<>(16);
            for (Row row : skillDataSet) {
                // 对于同一个员工，将他所有技能的图片和名称按顺序进行划分
                Long empId = row.getLong("employee");
                List<String[]> empSkillList = empSkillMap.computeIfAbsent(empId, key -> new ArrayList<>());
                String[] strArr = new String[2];
                String picUrl = row.getString("picturefield");
                // Paths containing "icons" or "/kingdee" are rebased: the part from "/icons" or
                // "/kingdee" onwards is appended to webUrl. If "icons" appears without "/icons",
                // indexOf gives -1, so the max with 0 appends the whole string. Any other value is
                // kept as it is.
                if (StringUtils.isNotEmpty(picUrl) && (picUrl.contains("icons") || picUrl.contains("/kingdee"))) {
                    if (picUrl.contains("icons")) {
                        picUrl = webUrl + picUrl.substring(Math.max(picUrl.indexOf("/icons"), 0));
                    } else {
                        picUrl = webUrl + picUrl.substring(Math.max(picUrl.indexOf("/kingdee"), 0));
                    }
                }
                strArr[0] = picUrl;
                strArr[1] = row.getString("name");
                empSkillList.add(strArr);
            }

            // 构建数据结构，每个技能占技能图标和技能名称两个字段
            // 构建起始字段和数据类型
            String[] fieldNames = new String[maxSkillCnt * 2 + 1];
            fieldNames[0] = "empid";
            DataType[] dataTypes = new DataType[maxSkillCnt * 2 + 1];
            dataTypes[0] = DataType.LongType;
            for (int i = 1; i < maxSkillCnt * 2 + 1; i++) {
                fieldNames[i] = "skillimg" + (i / 2 + 1);
                fieldNames[i + 1] = "skillname" + (i / 2 + 1);
                dataTypes[i] = DataType.StringType;
                i = i + 1;
                dataTypes[i] = DataType.StringType;
            }
            RowMeta rowMeta = new RowMeta(fieldNames, dataTypes);
            // 构建数据对象
            DataSetBuilder dataSetBuilder = Algo.create(FATVSEmployeeRptHelper.class.getName())
                .createDataSetBuilder(rowMeta);
            // Each employee's skills fill the column pairs in query order. Missing pairs are
            // filled with nulls, and skills past maxSkillCnt are dropped because the loop stops at
            // the row width. Row order follows the HashMap and is not defined.
            empSkillMap.forEach((empId, empSkillList) -> {
                int skillCnt = empSkillList.size();
                int j = 0;
                Object[] objects = new Object[maxSkillCnt * 2 + 1];
                objects[0] = empId;
                for (int i = 1; i < maxSkillCnt * 2 + 1; i++) {
                    if (j < skillCnt) {
                        // 技能图标
                        String[] strArr = empSkillList.get(j++);
                        objects[i] = strArr[0];
                        i = i + 1;
                        objects[i] = strArr[1];
                    } else {
                        objects[i] = null;
                        i = i + 1;
                        objects[i] = null;
                    }
                }
                dataSetBuilder.append(objects);
            });
            // The skill query closes when this block exits; the built rows come from the arrays
            // appended above.
            return dataSetBuilder.build();
        }
    }

    /**
     * The left join keeps employees without runtime data. Sums are shown in units of ten thousand
     * at 2 decimals, for example totalcount 123456 becomes 12.35. totalcount is cast to BigDecimal
     * before dividing. The runtime-data query stays open: the returned data set reads it, and the
     * caller closes that.
     */
    public static DataSet statisticsSkillRuntimeDataSet(ORM orm, DataSet empDataSet, QFilter filter) {
        // The filter decides which runtime rows are counted.
        DataSet dataSet = orm.queryDataSet(FATVSEmployeeRptHelper.class.getName() + ".statisticsSkillRuntimeDataSet",
            "fatvs_skill_runtimedata","id,employee,totalcount,peoplework,savemoney",
            filter.toArray());
        // The runtime id is renamed runtimedataid so it does not clash with the employee id.
        // Grouping on the six employee columns folds each employee's runs into one row, and
        // peoplework and savemoney are divided as they are.
        return empDataSet.leftJoin(dataSet).on("id", "employee")
            .select(new String[]{"id","image","name","office","position","usertype"},
                new String[]{"id runtimedataid","totalcount","peoplework","savemoney"}).finish()
            .groupBy(new String[]{"id","image","name","office","position","usertype"}).sum("totalcount")
            .sum("peoplework").sum("savemoney").finish()
            .select(new String[]{"id","image","name","office","position","usertype",
                "Round(BigDecimal(totalcount)/10000,2) totalcount",
                "Round(peoplework/10000,2) peoplework",
                "Round(savemoney/10000,2) savemoney"
            });
    };
}
