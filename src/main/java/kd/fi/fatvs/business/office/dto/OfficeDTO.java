package kd.fi.fatvs.business.office.dto;

import java.io.Serializable;

/**
 * One office in the office view: its id, name, image number ("1" to "9"), status ("1", or "0"
 * when it has no active employee) and summary card.
 */
public class OfficeDTO implements Serializable {
    private long id;
    private String name = "";
    private String imgUrl = "";
    private String status = "1";
    private OfficeInfoDO info;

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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public OfficeInfoDO getInfo() {
        return info;
    }

    public void setInfo(OfficeInfoDO info) {
        this.info = info;
    }
}
