/*
 * Records calls to skills in an access log entity and reports on that log. accesslog saves a row
 * with result false and caches its id in a distributed cache under a key made of a prefix, the
 * skill number and the current user. updateAccessLog later reads that key to set the real result,
 * then removes the key, so it only works for the same user and skill while the entry is cached.
 * The other methods read the log: a ranking of enabled skills by access count, totals for a date
 * range, a count for one skill, and combo items in ranking order.
 */
package kd.fi.gptas.business.accesslog;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.field.ComboItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.fi.gptas.common.enums.GlobalStatusEnum;
import kd.fi.gptas.common.enums.SkillAccessResultEnum;
import kd.fi.gptas.common.enums.SkillTypeEnum;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class GPTSkillAccesslogHelper {

    private static final Log log = LogFactory.getLog(GPTSkillAccesslogHelper.class);

    private static final String GPTAS_SKILLACCESSLOG = "gptas_skillaccesslog";

    /**
     * Prefix for cache keys, which take the form prefix:skillNumber:userId.
     */
    private static final String SKILLACCESSLOG_CACHE_KEY = "GPTAS_SKILLACCESSLOG_CACHE_KEY";

    /**
     * Shared by accesslog and updateAccessLog; since keys are per skill and user, a second
     * accesslog for the same pair before an update replaces the cached id, so only the newest row
     * is updated.
     */
    private static final DistributeSessionlessCache CACHE = CacheFactory.getCommonCacheFactory()
            .getDistributeSessionlessCache();
    
	/**
	 * 记录一次场景能力访问
	 * 
	 * @param skillNumber 场景能力编码
	 * @return accessLogId
	 */
	public static Long accesslog(String skillNumber) {
		try {
			// EnumUtils.getEnum returns null when skillNumber is null or names no constant, and
			// the stored name is then an empty string.
			SkillTypeEnum skillType = EnumUtils.getEnum(SkillTypeEnum.class, skillNumber);
			String skillName = Objects.nonNull(skillType) ? skillType.getName() : "";
			Long currentUserId = UserServiceHelper.getCurrentUserId();
			 log.info(" GPTSkillAccesslogHelper.accesslog skillNumber={}, skillName={}, currentUserId={}",
					 skillNumber, skillName, currentUserId);
			DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(GPTAS_SKILLACCESSLOG);
			dynamicObject.set("userid", currentUserId);
			dynamicObject.set("skillnumber", skillNumber);
			dynamicObject.set("skillname", skillName);
			// Every row starts as a failure; it becomes true only if updateAccessLog later finds
			// its cached id.
			dynamicObject.set("result", Boolean.FALSE);
			dynamicObject.set("accesstime", new Date());
			SaveServiceHelper.save(new DynamicObject[] { dynamicObject });
			// The id is read after saving, because saving assigns the primary key to the new
			// object.
			Long accessLogId = dynamicObject.getLong("id");
			// The id is cached as a string with a timeout of 3600, which bounds how long
			// updateAccessLog can still match it.
			CACHE.put(SKILLACCESSLOG_CACHE_KEY + ":" + skillNumber + ":" + currentUserId, "" + accessLogId, 3600);
			return accessLogId;
		} catch (Exception e) {
			// Any failure is logged and null is returned, so callers must accept a null id instead
			// of an exception.
			log.error(" accesslog error:", e);
			return null;
		}
	}

	/**
	 * 更新访问记录
	 * 
	 * @param skillNumber 场景能力编码
	 * @param result      访问结果
	 */
	public static void updateAccessLog(String skillNumber, Boolean result) {
		try {
			Long currentUserId = UserServiceHelper.getCurrentUserId();
			String key = SKILLACCESSLOG_CACHE_KEY + ":" + skillNumber + ":" + currentUserId;
			String accessLogIdStr = (String) CACHE.get(key);
			log.info(" =========GPTSkillAccesslogHelper.updateAccessLog key={}, accessLogIdStr={}", key,
					accessLogIdStr);
			// NumberUtils.toLong gives 0 for a null or unparsable value, so a missing or expired
			// key ends the method with no change.
			long accessLogId = NumberUtils.toLong(accessLogIdStr, 0L);
			if (accessLogId == 0L) {
				return;
			}
			DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(accessLogId, GPTAS_SKILLACCESSLOG);
			dynamicObject.set("result", result);
			SaveServiceHelper.update(dynamicObject);
			// The key is removed after the update, so a repeat call for the same skill and user
			// finds nothing and returns.
			CACHE.remove(key);
		} catch (Exception e) {
			// Errors are logged and swallowed; the caller cannot tell whether the result was
			// saved.
			log.error("updateAccessLog error:", e);
		}
	}

	/**
	 * 访问次数排行
	 * 
	 * @return 按访问次数降序排列的场景能力列表
	 */
	public static List<Map<String, Object>> accessRanking() {
		List<Map<String, Object>> list = new LinkedList<>();
		// Only enabled skills take part; their skill type is the value stored as the log's skill
		// number.
		DynamicObject[] skills = BusinessDataServiceHelper.load("gptas_skill", "skilltype,name",
				new QFilter[]{new QFilter("enable", "=", "1")});

        Set<String> skillTypes = new HashSet<>(1);
        // If two enabled skills share a skill type, the last one loaded supplies the name.
        Map<String, String> nameMap = new HashMap<>(1);
        for (DynamicObject skill : skills) {
            skillTypes.add(skill.getString("skilltype"));
            nameMap.put(skill.getString("skilltype"), skill.getString("name"));
        }

        if (skillTypes.isEmpty()) {
            return list;
        }

        // For three types this gives "?,?,?", so each type is bound as a parameter rather than
        // joined into the SQL text.
        String placeholders = StringUtils.repeat("?", ",", skillTypes.size());
        String sql = "select fskillnumber, count(*) total from t_gptas_skillaccesslog where fskillnumber in ("+placeholders+") group by fskillnumber order by total desc";

        // The sequence starts at 1, so the most accessed skill gets sortno 1.
        AtomicInteger seq = new AtomicInteger(1);
        Set<String> accessSkillTypes = new HashSet<>(1);
        // Try-with-resources closes the data set even if reading a row fails.
        try (DataSet dataSet = DB.queryDataSet("GPTSkillAccesslogHelper.accessRanking", DBRoute.of("fi"), sql, skillTypes.toArray())) {
            while(dataSet.hasNext()) {
                Row row = dataSet.next();
                String skillNumber = row.getString("fskillnumber");
                String skillName = nameMap.get(skillNumber);

                Map<String, Object> map = new HashMap<>(2);
                map.put("sortno", seq.getAndIncrement());
                map.put("fskillname", skillName);
                map.put("total", row.getLong("total"));
                accessSkillTypes.add(skillNumber);
                list.add(map);
            }
        }

        // Enabled skills with no log rows are appended in load order with total 0; with two ranked
        // rows, the first appended skill gets sortno 3.
        for (DynamicObject skill : skills) {
            if (!accessSkillTypes.contains(skill.getString("skilltype"))) {
                Map<String, Object> map = new HashMap<>(1);
                map.put("sortno", list.size()+1);
                map.put("fskillname", skill.getString("name"));
                map.put("total", 0);
                list.add(map);
            }
        }

		return list;

	}

    /**
     * Returns skill count, access count, distinct users and success rate, each as display text,
     * for whole days between the two dates; zero defaults are returned when either date is null.
     */
    public static Map<String, Object> dataStatistics(String skillnumber, Date startdate, Date enddate) {
        Map<String, Object> map = new HashMap<>(6);
        map.put("skillcount", 0);
        map.put("total", 0);
        map.put("users", 0);
        map.put("successrate", "0%");
        if (Objects.isNull(startdate) || Objects.isNull(enddate)) {
            return map;
        }
        List<QFilter> filters = new ArrayList<>(2);
        // An empty or null skill number means all enabled skills are counted.
        if (StringUtils.isNotEmpty(skillnumber)) {
            filters.add(new QFilter("skillnumber", "=", skillnumber));
        }

        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy/MM/dd");

        // The range is widened to whole days: the start date's time is replaced by 00:00:00.000
        // and the end date's by 23:59:59.999.
        Date rangeStart = startdate;
        Date rangeEnd = enddate;
        try {
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
            String startDay = dayFormat.format(startdate);
            String endDay = dayFormat.format(enddate);
            rangeStart = timeFormat.parse(startDay+" 00:00:00.000");
            rangeEnd = timeFormat.parse(endDay+" 23:59:59.999");
        } catch (ParseException e) {
            // A ParseException is rethrown unchecked, though both strings are built from the same
            // day pattern.
            throw new RuntimeException(e);
        }

        // The bounds are strict, so rows stamped exactly 00:00:00.000 on the start day or
        // 23:59:59.999 on the end day are not counted.
        filters.add(new QFilter("accesstime", ">", rangeStart));
        filters.add(new QFilter("accesstime", "<", rangeEnd));

        // 场景能力数
        DynamicObject[] skills = BusinessDataServiceHelper.load("gptas_skill", "skilltype",
                new QFilter[]{new QFilter("enable", "=", "1")});
        // With no enabled skills, the zero defaults are returned and no log query runs.
        if (skills.length == 0) {
            return map;
        }
        Set<String> skillTypes = new HashSet<>(1);
        for (DynamicObject skill : skills) {
            skillTypes.add(skill.getString("skilltype"));
        }
        if (skillTypes.size() != 0) {
            // Log rows are limited to enabled skill types; with a skill number given, both
            // conditions must hold.
            filters.add(new QFilter("skillnumber", "in", skillTypes.toArray()));
        }

        DataSet dataSet = QueryServiceHelper.queryDataSet("GPTSkillAccesslogHelper.dataStatistics", GPTAS_SKILLACCESSLOG, "skillnumber",filters.toArray(new QFilter[filters.size()]), null );
        // The skill count is 1 for a single skill, otherwise the number of enabled skill records
        // loaded, not a figure taken from the log.
        int skillcount = StringUtils.isNotEmpty(skillnumber) ? 1 : skills.length;
        dataSet.close();

        // 访问次数
        dataSet = QueryServiceHelper.queryDataSet("GPTSkillAccesslogHelper.dataStatistics", GPTAS_SKILLACCESSLOG, "userid",filters.toArray(new QFilter[filters.size()]), null );
        // Non-distinct counting gives the number of access rows in the range.
        int total = dataSet.count("userid", false);
        dataSet.close();

        // 用户数 去重
        dataSet = QueryServiceHelper.queryDataSet("GPTSkillAccesslogHelper.dataStatistics", GPTAS_SKILLACCESSLOG, "userid",filters.toArray(new QFilter[filters.size()]), null );
        // Distinct counting gives the number of different users who accessed in the range.
        int users = dataSet.count("userid", true);
        dataSet.close();

        // 访问成功率
        filters.add(new QFilter("result", "=", SkillAccessResultEnum.Success.getResult()));
        dataSet = QueryServiceHelper.queryDataSet("GPTSkillAccesslogHelper.dataStatistics", GPTAS_SKILLACCESSLOG, "result",filters.toArray(new QFilter[filters.size()]), null );
        int successCount = dataSet.count("result", false);
        dataSet.close();

        // For 3 successes out of 8 the rate is 37.5, shown as "37.50"; for 1 of 4 it is 25.0,
        // shown as "25"; with no accesses it is "0".
        double successRate = total != 0 ? successCount * 100.0 / total : 0.0;
        String formattedResult = successRate != Math.floor(successRate) ?
                String.format("%.2f", successRate) :
                String.format("%.0f", successRate);
        map.put("skillcount", fixNum(skillcount));
        map.put("total", fixNum(total));
        map.put("users", fixNum(users));
        map.put("successrate", formattedResult+"%");
        return map;
    }

    /**
     * Values below 1000, including negatives, are plain; 1000 to 9999 get grouping, such as 1234
     * as "1,234" in a locale with comma grouping; from 10000 the value is divided by 10000, so
     * 12345 gives "1.23" and 20000 gives "2", placed in the localized "%s万" template.
     */
    public static String fixNum(int num) {
        if (num < 1000 ) {
            return String.valueOf(num);
        } else if (num < 10000) {
            return thousandFormat(num);
        }
        double tenThousands = num / 10000.0;
        String formattedResult = tenThousands != Math.floor(tenThousands) ?
                String.format("%.2f", tenThousands) :
                String.format("%.0f", tenThousands);
        return String.format(ResManager.loadKDString("%s万", "GPTSkillAccesslogHelper_0", "fi-fatvs-business", new Object[0]), formattedResult);
    }

    public static String thousandFormat(int num) {
        // Grouping and separators follow the JVM's default locale.
        NumberFormat formatter = NumberFormat.getNumberInstance();
        return formatter.format(num);
    }

    /**
     * 根据技能编码和访问时间段获取访问日志数量
     *
     * @param skillNumber 技能编码
     * @return 访问日志数量
     */
    public static int getCountBySkillNumber(String skillNumber, Date startDate, Date endDate) {
        // A null skill number returns 0 without querying.
        if (Objects.isNull(skillNumber)) {
            return 0;
        }
        List<QFilter> filters = new ArrayList<>(3);
        filters.add(new QFilter("skillnumber", "=", skillNumber));
        // The date filter applies only when both dates are given and is inclusive at both ends;
        // otherwise all rows for the skill are counted.
        if (startDate != null && endDate != null) {
            filters.add(new QFilter("accesstime", ">=", startDate));
            filters.add(new QFilter("accesstime", "<=", endDate));
        }
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("GPTSkillAccesslogHelper.getCountBySkillNumber", GPTAS_SKILLACCESSLOG, "id",filters.toArray(new QFilter[0]), null )) {
            return dataSet.count("id", false);
        }
    }

    /**
     * Builds a combo list that starts with the global option, followed by enabled skills ordered
     * by access count, most accessed first, and then the remaining enabled skills in load order.
     */
    public static List<ComboItem> getSelectIndex () {

        DynamicObject[] skills = BusinessDataServiceHelper.load("gptas_skill", "skilltype,name",
                new QFilter[]{new QFilter("enable", "=", "1")});

        Set<String> skillTypes = new HashSet<>(1);
        Map<String, String> nameMap = new HashMap<>(1);
        for (DynamicObject skill : skills) {
            skillTypes.add(skill.getString("skilltype"));
            nameMap.put(skill.getString("skilltype"), skill.getString("name"));
        }

        List<ComboItem> comboItems = new ArrayList<>(2);
        ComboItem globalItem = new ComboItem();
        globalItem.setCaption(new LocaleString(GlobalStatusEnum.GLOBAL_STATUS.getLabel()));
        globalItem.setValue(GlobalStatusEnum.GLOBAL_STATUS.getValue());
        comboItems.add(globalItem);


        if (skillTypes.isEmpty()) {
            // With no enabled skills, only the global option is returned.
            return comboItems;
        }

        String placeholders = StringUtils.repeat("?", ",", skillTypes.size());
        String sql = "select fskillnumber, count(*) total from t_gptas_skillaccesslog where fskillnumber in ("+placeholders+") group by fskillnumber order by total desc";

        Set<String> accessSkillTypes = new HashSet<>(1);
        try (DataSet dataSet = DB.queryDataSet("GPTSkillAccesslogHelper.getSelectIndex", DBRoute.of("fi"), sql, skillTypes.toArray())) {
            while(dataSet.hasNext()) {
                Row row = dataSet.next();
                String skillNumber = row.getString("fskillnumber");
                // The caption comes from the skill name mapped to this skill type, and the value
                // is the skill type itself.
                String skillName = nameMap.get(skillNumber);
                ComboItem comboItem = new ComboItem();
                comboItem.setCaption(new LocaleString(skillName));
                comboItem.setValue(skillNumber);
                accessSkillTypes.add(skillNumber);
                comboItems.add(comboItem);
            }
        }

        // Skills never accessed are appended after the ranked ones, so every enabled skill appears
        // as an option.
        for (DynamicObject skill : skills) {
            if (!accessSkillTypes.contains(skill.getString("skilltype"))) {
                ComboItem comboItem = new ComboItem();
                comboItem.setCaption(new LocaleString(skill.getString("name")));
                comboItem.setValue(skill.getString("skilltype"));
                comboItems.add(comboItem);
            }
        }

        return comboItems;
    }
}
