/*
 * Recomputes each skill's unlock state from license checks, saves all skills in one batch, then
 * removes a distributed cache entry. The skill's unlocktype chooses the check. FEATURE checks the
 * license group number. APP checks each owning app and stops at the first licensed one. ISOMERISM
 * is always treated as licensed. Other types are left unchanged. updateSkillInfo sets unlockstatus
 * to "1" or "0" and stamps unlocktime only when the status flips.
 */
package kd.fi.fatvs.business.skill.task;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.fatvs.business.skill.helper.FatvsSkillHelper;
import kd.fi.fatvs.common.cache.FatvsDistributeCache;
import kd.fi.fatvs.common.enums.SkillUnlockTypeEnum;

public class SkillUnlockTask extends AbstractTask {

    private static final Log log = LogFactory.getLog(SkillUnlockTask.class);
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public void execute(RequestContext context, Map<String, Object> map) throws KDException {

        changeSkillUnlockStatus();
        // Runs only after the batch save, so the cache entry is removed once the new statuses are
        // written.
        FatvsDistributeCache.remove("fatvs_employee_star");
    }

    private void changeSkillUnlockStatus() {

        log.info("begin changeSkillUnlockStatus");
        DynamicObject[] allSkillInfo = FatvsSkillHelper.getAllSkillInfo();
        if (allSkillInfo == null || allSkillInfo.length == 0) {
            log.error("No preset skills,date=" + dateFormat.format(new Date()));
            return;
        }

        for (int i = 0; i < allSkillInfo.length; i++) {
            DynamicObject skillInfo = allSkillInfo[i];
            DynamicObject belongLicGroup;
            String unlockType = skillInfo.getString("unlocktype");
            SkillUnlockTypeEnum unlockTypeEnum = SkillUnlockTypeEnum.getSkillUnlockTypeEnumByValue(unlockType);
            switch (unlockTypeEnum) {
                case FEATURE:
                    belongLicGroup = skillInfo.getDynamicObject("licgroup");
                    // A FEATURE skill without a license group keeps its current status but is
                    // still included in the batch save.
                    if(belongLicGroup == null){
                        log.error("licgroup is empty,skillnum = " + skillInfo.getString("number"));
                        break;
                    }
                    updateFEATURESSkillUnlockStatus(skillInfo, belongLicGroup);
                    break;
                case APP:
                    DynamicObjectCollection apps = skillInfo.getDynamicObjectCollection("mulbelongapp");
                    if(CollectionUtils.isEmpty(apps)){
                        log.error("belongapp is empty,skillnum = " + skillInfo.getString("number"));
                        break;
                    }
                    updateAPPLICATIONSkillUnlockStatus(skillInfo, apps);
                    break;
                case ISOMERISM:
                    // Skills of this type get no license check; a result with hasLicense true is
                    // built locally so they always end up unlocked.
                    LicenseCheckResult result = new LicenseCheckResult();
                    result.setHasLicense(Boolean.TRUE);
                    updateSkillInfo(skillInfo,result);
                    break;
                default:
                    log.info(String.format("%s技能未对接，解锁方式为空。",skillInfo.get("name")));
                    break;
            }
        }
        // One save covers every skill, including skipped and unchanged ones.
        SaveServiceHelper.save(allSkillInfo);
        log.info("end changeSkillUnlockStatus");
    }


    /**
     * 应用授权
     */
    private void updateAPPLICATIONSkillUnlockStatus(DynamicObject skillInfo, DynamicObjectCollection apps) {

        // A null check result is skipped. The first app with a license unlocks the skill and
        // returns, and if no app has one the skill is locked.
        for (DynamicObject appDynObj : apps) {
            String appId = appDynObj.getString("fbasedataid.id");

            LicenseCheckResult result = LicenseServiceHelper.checkLicenseModules(appId);
            if (Objects.isNull(result)) {
                continue;
            }
            boolean hasAppLicense = result.getHasLicense();
            if (hasAppLicense) {
                updateSkillInfo(skillInfo, result);
                return;
            }
        }

        LicenseCheckResult defaultResult = new LicenseCheckResult();
        defaultResult.setHasLicense(Boolean.FALSE);
        updateSkillInfo(skillInfo, defaultResult);
    }


    /**
     * 功能点授权
     */
    private void updateFEATURESSkillUnlockStatus(DynamicObject skillInfo, DynamicObject belongLicGroup) {

        // The result of the license group check is passed on as is.
        LicenseCheckResult result = LicenseServiceHelper.checkPerformGroup(belongLicGroup.getString("number"));
        updateSkillInfo(skillInfo, result);
    }


    private void updateSkillInfo(DynamicObject skillInfo, LicenseCheckResult result) {

        boolean hasAppLicense = result.getHasLicense();
        if (hasAppLicense) {
            // unlocktime records only a change of state. A locked skill that is now licensed, or
            // an unlocked skill that is no longer licensed, gets the current time. A skill whose
            // state holds keeps its old time.
            Boolean islockStatus = !skillInfo.getBoolean("unlockstatus");
            if (islockStatus) {
                skillInfo.set("unlocktime", new Date());
            }
            skillInfo.set("unlockstatus", "1");
        } else {
            Boolean isUnlockStatus = skillInfo.getBoolean("unlockstatus");
            if (isUnlockStatus) {
                skillInfo.set("unlocktime", new Date());
            }
            skillInfo.set("unlockstatus", "0");
        }
    }
    
}
