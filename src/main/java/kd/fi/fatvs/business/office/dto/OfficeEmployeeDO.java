/*
 * Serializable bean describing one employee on an office card: id, name, position, avatar URL, two
 * savings texts, a month-star flag and an unhandled-warning flag. The string fields start as empty
 * strings, so a new instance returns "" rather than null until a setter is called.
 */
package kd.fi.fatvs.business.office.dto;

import java.io.Serializable;

public class OfficeEmployeeDO implements Serializable {
    private long id;
    private String name = "";
    private String position = "";
    /**
     * Holds ready-to-show text rather than a number; OfficeDataHelper first sets a zero
     * placeholder and later replaces it with a formatted amount.
     */
    private String saveEfficiency = "";
    private String saveEconomy = "";
    private String avatar = "";
    //是否是本月之星
    private boolean star;
    /**
     * 是否有预警
     */
    private boolean warn;

    public boolean isWarn() {
        return warn;
    }

    public void setWarn(boolean warn) {
        this.warn = warn;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getSaveEfficiency() {
        return saveEfficiency;
    }

    public void setSaveEfficiency(String saveEfficiency) {
        this.saveEfficiency = saveEfficiency;
    }

    public String getSaveEconomy() {
        return saveEconomy;
    }

    public void setSaveEconomy(String saveEconomy) {
        this.saveEconomy = saveEconomy;
    }

    /**
     * Full URL as built by OfficeDataHelper.setEmployeeBaseInfo, or the stored image value when it
     * was empty.
     */
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isStar() {
        return star;
    }

    public void setStar(boolean star) {
        this.star = star;
    }
}
