/*
 * Pulls runtime data for each skill fetched with status "1" and stores it, after first deleting
 * alarm messages. pullSkillRuntimeData loads the skills, their pull records (latesttime per skill)
 * and their index rows in three batch queries. It then runs eachExecPullData per skill with one
 * shared "now" date. getSkillRunResults splits the time since the last pull into day windows and
 * gets each window's results. Preset skills get them by a remote call through execPull; other
 * skills get them from extension plugins. saveData writes the details and moves latesttime forward
 * in one new transaction.
 */
package kd.fi.fatvs.business.skill.task;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.config.client.util.StringUtils;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.AppMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunContext;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunResult;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.DispatchService;
import kd.bos.service.lookup.ServiceLookup;
import kd.fi.fatvs.business.skill.helper.FatvsSkillHelper;
import kd.fi.fatvs.business.skill.helper.SkillRuntimeDataServiceHelper;
import kd.fi.fatvs.common.utils.DateUtils;
import kd.sdk.fi.fatvs.extpoint.skill.ISkillRunnableExtPlugin;
import kd.sdk.fi.fatvs.extpoint.skill.SkillRunExtContext;
import kd.sdk.fi.fatvs.extpoint.skill.SkillRunExtResult;

import org.springframework.beans.BeanUtils;

public class SkillRuntimeDataPullTask extends AbstractTask {

    private static final Log logger = LogFactory.getLog(SkillRuntimeDataPullTask.class);

    @Override
    public void execute(RequestContext context, Map<String, Object> map) throws KDException {
        // Runs before the pull on every execution, passing a null condition to
        // BusinessDataWriter.delete for the whole alarm message entity.
        deleteOldAlarmMessage();
        pullSkillRuntimeData();
    }

    private void pullSkillRuntimeData() {

        logger.info("begin pullSkillRuntimeData");
        // With no skills the method returns before any other query, so nothing is pulled or saved.
        DynamicObject[] allSkillInfo = FatvsSkillHelper.getSkillInfoByStatus("1");
        if (allSkillInfo == null || allSkillInfo.length == 0) {
            logger.error("No preset skills,date = " + new Date());
            return;
        }

        //查询所有启用的技能写入开关
        Set<Long> skillIds = new HashSet<>(8);
        for (DynamicObject skillInfo : allSkillInfo) {
            skillIds.add(skillInfo.getLong("id"));
        }

        DynamicObject[] pullDataInfo = FatvsSkillHelper.getPullDataInfo(skillIds);

        // Both maps stay empty when no pull record exists, so every lookup yields null and
        // getSkillRunResults starts such a skill at the start of the current day.
        Map<Long, Date> skillRuntime = new HashMap<>();
        Map<Long, DynamicObject> skillRuntimeObj = new HashMap<>();
        if (pullDataInfo != null && pullDataInfo.length > 0) {
            // Collectors.toMap needs one pull record per skill_id: a duplicate key throws
            // IllegalStateException, and a null latesttime throws NullPointerException because
            // toMap rejects null values.
            skillRuntime = Arrays.stream(pullDataInfo).collect(Collectors.toMap(
                    info -> info.getLong("skill_id"),
                    info -> info.getDate("latesttime")
            ));

            skillRuntimeObj = Arrays.stream(pullDataInfo).collect(Collectors.toMap(
                    info -> info.getLong("skill_id"),
                    Function.identity()
            ));
        }

        DynamicObject[] skillIndexs = FatvsSkillHelper.getSkillIndexBySkillIds(skillIds);
        Map<Long, List<DynamicObject>> skillIndexMap = new HashMap<>();
        if (skillIndexs != null && skillIndexs.length > 0) {
            // Index rows are grouped by skill_id, so a skill with no rows has no key and
            // getSkillIndexs returns an empty set for it.
            skillIndexMap = Arrays.stream(skillIndexs).collect(Collectors.groupingBy(
                    info -> info.getLong("skill_id")
            ));
        }

        // Captured once, this date is the end of every skill's last window and the latesttime
        // saved for every skill. The next run therefore starts exactly where this one stopped.
        Date date = new Date();
        //执行技能
        for (DynamicObject skillInfo : allSkillInfo) {

            //查询技能关联关联自定义字段
            Set<String> indexIds = getSkillIndexs(skillIndexMap, skillInfo.getLong("id"));

            //执行每个技能保存拉取的数据
            eachExecPullData(indexIds, skillInfo, date, skillRuntimeObj, skillRuntime);
        }
        logger.info("end pullSkillRuntimeData");
    }

    /*
     *@description 字段数据
     */
    private Set<String> getSkillIndexs(Map<Long, List<DynamicObject>> skillIndexMap, long skillId) {

        // Returns the "number" of each index row linked to the skill, and an empty set when the
        // map or the skill's list is empty.
        Set<String> indexIds = new HashSet<>();
        if (CollectionUtils.isEmpty(skillIndexMap)) {
            return indexIds;
        }
        List<DynamicObject> dynamicObjects = skillIndexMap.get(skillId);
        if (!CollectionUtils.isEmpty(dynamicObjects)) {
            for (DynamicObject skillIndex : dynamicObjects) {
                indexIds.add(skillIndex.getString("number"));
            }
        }
        return indexIds;
    }

    /*
     *@description 执行每个技能保存拉取的数据
     */
    private void eachExecPullData(Set<String> indexIds, DynamicObject skillInfo, Date date, Map<Long, DynamicObject> skillRuntimeObj, Map<Long, Date> skillRuntime) {

        // Each skill gets a fresh context and result, and the result is attached to the context.
        // getSkillRunResults overwrites that same result object for every day window.
        SkillRunResult runResult = new SkillRunResult();
        SkillRunContext context = new SkillRunContext();
        context.setSkillResult(runResult);
        String number = skillInfo.getString("number");
        String classpath = skillInfo.getString("classpath");
        long skillId = skillInfo.getLong("id");
        boolean isPresetSkill = skillInfo.getBoolean("preset");
        DynamicObjectCollection apps = skillInfo.getDynamicObjectCollection("mulbelongapp");
        // Only preset skills need a classpath and at least one owning app; a preset skill missing
        // either is skipped with an info log.
        if (isPresetSkill && (StringUtils.isBlank(classpath) || CollectionUtils.isEmpty(apps))) {
            logger.info("this skill classpath or appNumber is null number = " + number);
            return;
        }
        // A null labor efficiency or labor cost counts as zero. A zero or negative value in either
        // skips the skill before any pull.
        BigDecimal laborefficiency = Optional.ofNullable(skillInfo.getBigDecimal("laborefficiency")).orElse(BigDecimal.ZERO);
        BigDecimal laborcost = Optional.ofNullable(skillInfo.getBigDecimal("laborcost")).orElse(BigDecimal.ZERO);
        if(laborefficiency.compareTo(BigDecimal.ZERO) <= 0 || laborcost.compareTo(BigDecimal.ZERO) <= 0){
            logger.error(String.format("%s laborefficiency or laborcost is empty.",skillInfo.getString("number")));
            return;
        }
        context.setSkillId(skillId);
        context.setSkillNum(number);
        runResult.setSkillNum(number);
        try {
            //查询拉取的最新一次的日期
            Date start = skillRuntime.get(skillId);

            long beginTime = System.currentTimeMillis();
            // 异构系统技能不需要配置类路径
            String trimmedClasspath = classpath == null ? null : classpath.trim();
            // start is null for a skill with no pull record; getSkillRunResults then defaults it.
            List<SkillRunResult> skillRunResults = getSkillRunResults(start, date, context, apps, trimmedClasspath,isPresetSkill);
            long endTime = System.currentTimeMillis();
            logger.info("skill end pull data, number = " + number + ", elapsed time = " + (endTime - beginTime));
            //保存数据
            if (!CollectionUtils.isEmpty(skillRunResults)) {
                // Nothing is saved when no window returned a result, so latesttime stays put and
                // the next run covers the same period again.
                saveData(indexIds, skillInfo, skillRunResults, skillRuntimeObj, date);
            }
        } catch (Exception e) {
            // Any failure in pulling or saving is logged and swallowed here, so the remaining
            // skills in the loop still run.
            logger.error("skill save runtimeDate error " + e.getMessage(), e);
        }
    }

    /*
     *@description 获取拉取的详细数据
     */
    private List<SkillRunResult> getSkillRunResults(Date start, Date date, SkillRunContext context,
                                                    DynamicObjectCollection apps, String classpath, boolean isPresetSkill) {
        
        // The context's single result object is reused and refilled for each window rather than
        // creating one per day.
        SkillRunResult runResult = context.getSkillResult();
        if (start == null) {
            start = DateUtils.getFirstDayTime(date, 0);
        }
        //日期差值
        // Counted from the start of the first day, so the last window is always the current day:
        // 10:00 on one day to 08:00 three days later gives 3, and 23:00 to 01:00 the next day 1.
        int days = DateUtils.differentDaysByMillisecond(DateUtils.getFirstDayTime(start, 0), date);
        //是不是同一天
        boolean sameDay = DateUtils.isSameDay(start, date);
        // A first day shorter than 24 hours (a clock change) can still give 0 across midnight. It
        // is raised to 1 so both calendar days get a window.
        if (days == 0 && !sameDay) {
            days = 1;
        }
        List<SkillRunResult> skillRunResults = new ArrayList<>();

        // The loop makes days + 1 windows. Example: days = 3 makes 4 windows. Window 0 runs from
        // start to the end of start's day, windows 1 and 2 are whole days, and window 3 ends at
        // date.
        for (int i = 0; i <= days; i++) {
            // With days == 0, start and date fall on the same day and the single window is start
            // to date.
            if (days == 0) {
                // 同一天内只需要执行一次技能
                runResult.setDate(start);
                runResult.setStartTime(start);
                runResult.setEndTime(date);

                context.setStartTime(start);
                context.setEndTime(date);
            } else {
                if (i == 0) {
                    //第一天结束时间
                    Date lastDayTime = DateUtils.getLastDayTime(start, 0);
                    runResult.setDate(start);
                    runResult.setStartTime(start);
                    runResult.setEndTime(lastDayTime);

                    context.setStartTime(start);
                    context.setEndTime(lastDayTime);
                } else {
                    Date startTime = DateUtils.getFirstDayTime(start, -i);
                    runResult.setDate(startTime);
                    runResult.setStartTime(startTime);
                    context.setStartTime(startTime);
                    //当天结束时间
                    Date lastDayTime = DateUtils.getLastDayTime(start, -i);

                    // Only the window containing date can pass it; that window is cut off at date
                    // so nothing after "now" is requested.
                    if (lastDayTime.compareTo(date) > 0) {
                        context.setEndTime(date);
                        runResult.setEndTime(date);
                    } else {
                        context.setEndTime(lastDayTime);
                        runResult.setEndTime(lastDayTime);
                    }
                }
            }
            if(isPresetSkill){
                // App ids come from the fbasedataid.id of each mulbelongapp row and are turned
                // into app numbers again in every window.
                List<String> appIds = apps.stream().map(appDynObj->appDynObj.getString("fbasedataid.id")).collect(Collectors.toList());
                List<String> appNumbers = getAppNumbers(appIds);
                SkillRunResult skillRunResult = execPull(appNumbers, context,classpath);
                logger.info("pull skill runtime data skillRunResult : " + skillRunResult);
                // A null remote result is dropped, so that window adds nothing.
                if (!Objects.isNull(skillRunResult)) {
                    skillRunResults.add(skillRunResult);
                }
            }else{
                logger.info(String.format("开始拉取异构系统%s技能编码数据，请求参数",context.getSkillNum(),context));
                SkillRunExtContext extContext = new SkillRunExtContext();
                // The extension context and result are filled by bean property copying from the
                // current window's context and result, once per window.
                BeanUtils.copyProperties(context,extContext);
                SkillRunExtResult extResult = new SkillRunExtResult();
                BeanUtils.copyProperties(context.getSkillResult(),extResult);
                extContext.setSkillResult(extResult);
                PluginProxy<ISkillRunnableExtPlugin> pluginProxy = PluginProxy.create(
                        ISkillRunnableExtPlugin.class,
                        "kd.fi.fatvs.business.task.SkillRuntimeDataPullTask.getSkillRunResults");
                // callReplace runs the plugins registered under this key on
                // ISkillRunnableExtPlugin; their list replaces the default.
                List<SkillRunExtResult> skillRunExtResults = pluginProxy.callReplace(
                        plugin -> plugin.pullData(extContext));
                logger.info(String.format("拉取异构系统%s技能编码数据结束，返回结果：%s",context.getSkillNum(),skillRunExtResults));
                // An empty plugin answer returns the results collected so far at once, so later
                // day windows are not requested in this run.
                if(CollectionUtils.isEmpty(skillRunExtResults)){
                    return skillRunResults;
                }else{
                    for(SkillRunExtResult result : skillRunExtResults){
                        if(Objects.isNull(result)){
                            continue;
                        }
                        SkillRunResult skillRunResult = new SkillRunResult();
                        BeanUtils.copyProperties(result,skillRunResult);
                        // Data is set explicitly after the property copy, so each converted result
                        // carries the plugin's data object.
                        skillRunResult.setData(result.getData());
                        skillRunResults.add(skillRunResult);
                    }
                }
            }
        }
        return skillRunResults;
    }

    /*
     *@description 根据应用id获取应用编码
     */
    private List<String> getAppNumbers(List<String> ids) {

        // Returns the app numbers in the same order as the ids. The first two are what execPull
        // tries.
        List<String> appNumbers = new ArrayList<>(8);
        if (CollectionUtils.isEmpty(ids)) {
            return appNumbers;
        }
        for (String id : ids) {
            String appNumberById = AppMetadataCache.getAppNumberById(id);
            appNumbers.add(appNumberById);
        }
        return appNumbers;
    }

    /*
     *@description 保存明细
     */
    private void saveData(Set<String> indexIds, DynamicObject skillInfo, List<SkillRunResult> skillRunResults, Map<Long, DynamicObject> skillRuntimeObj, Date latestTime) {

        String number = skillInfo.getString("number");
        // TX.requiresNew opens a separate transaction, so the detail rows and the new pull date
        // commit together or not at all.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                //保存明细
                SkillRuntimeDataServiceHelper.pullRuntimeDataList(indexIds, skillInfo, skillRunResults);
                //保存拉取日期
                SkillRuntimeDataServiceHelper.saveRuntimeFlag(skillRuntimeObj, skillInfo.getLong("id"), number, latestTime);
            } catch (Exception exception) {
                //事务回滚
                txHandle.markRollback();
                // The exception is rethrown after marking rollback, and the outer catch logs and
                // rethrows it again. eachExecPullData finally logs and swallows it.
                throw exception;
            }
        } catch (Exception e) {
            logger.error(String.format("skill save runtimeDate error, skill number:{%s}, msg:{%s}", number, e.getMessage()));
            throw e;
        }
    }


    /*
     *@description 远程调用拉取数据，第一个应用失败时尝试第二个应用
     */
    private SkillRunResult execPull(List<String> appNumbers, SkillRunContext context,String classpath) {
        SkillRunResult skillRunResult = null;
        // The context is serialized once per call, so the JSON carries the start and end times of
        // the window being pulled.
        String contextStr = SerializationUtils.toJsonString(context);

        try {
            // The skill service is called through the dispatch service of the first app number,
            // passing the serialized context and the classpath.
            DispatchService dispatchService = ServiceLookup.lookup(DispatchService.class, appNumbers.get(0));
            skillRunResult = (SkillRunResult) dispatchService.invoke("kd.bos.ext.fi.servicehelper.ServiceFactory", "FatvsSkillService", "pullData", new Object[]{contextStr, classpath});
        } catch (Exception e) {
            // Only a second app is tried as a fallback, and a failure there propagates. With one
            // app the first error is rethrown, and apps after the second are never used.
            if (appNumbers.size() > 1) {
                DispatchService dispatchService = ServiceLookup.lookup(DispatchService.class, appNumbers.get(1));
                skillRunResult = (SkillRunResult) dispatchService.invoke("kd.bos.ext.fi.servicehelper.ServiceFactory", "FatvsSkillService", "pullData", new Object[]{contextStr, classpath});
            } else {
                throw e;
            }
        }

        return skillRunResult;
    }

    /**
     * 删除告警消息
     */
    private static void deleteOldAlarmMessage() {
        // Called statically from execute before any skill is read.
        BusinessDataWriter.delete("fatvs_alarmmessage",null);

    }
    
}
