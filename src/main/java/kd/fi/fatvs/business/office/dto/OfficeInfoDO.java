/*
 * Serializable summary of one office: three name/value maps for the unlocked-skill ratio, the
 * total saved effort and the total saved money, plus the list of employees shown in it. The fields
 * start as null. OfficeDataHelper.initOfficeInfoDo fills all four, and later steps change only the
 * "value" entries and the list contents.
 */
package kd.fi.fatvs.business.office.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class OfficeInfoDO implements Serializable {
    /**
     * Keys are "name" (localized label) and "value" (display string such as "3/5").
     */
    private Map<String, Object> unlockSkill;
    private Map<String, Object> saveAllEfficiency;
    private Map<String, Object> saveAllEconomy;
    /**
     * Mutable list that OfficeDataHelper appends to and reorders in place, so the star employee
     * ends up first.
     */
    private List<OfficeEmployeeDO> employee;

    public Map<String, Object> getUnlockSkill() {
        return unlockSkill;
    }

    public void setUnlockSkill(Map<String, Object> unlockSkill) {
        this.unlockSkill = unlockSkill;
    }

    public Map<String, Object> getSaveAllEfficiency() {
        return saveAllEfficiency;
    }

    public void setSaveAllEfficiency(Map<String, Object> saveAllEfficiency) {
        this.saveAllEfficiency = saveAllEfficiency;
    }

    public Map<String, Object> getSaveAllEconomy() {
        return saveAllEconomy;
    }

    public void setSaveAllEconomy(Map<String, Object> saveAllEconomy) {
        this.saveAllEconomy = saveAllEconomy;
    }

    public List<OfficeEmployeeDO> getEmployee() {
        return employee;
    }

    public void setEmployee(List<OfficeEmployeeDO> employee) {
        this.employee = employee;
    }
}
