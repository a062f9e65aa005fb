/*
 * Carries one employee's display data for a view: identity, job titles, a scene identifier, an
 * anchor id, vcn and a stream address. The only constructor fills every field except wsUrl. wsUrl
 * stays null until setWsUrl is called, so callers that need the stream address must set it
 * themselves after construction.
 */
package kd.fi.fatvs.business.core.dto.aio;

import java.io.Serializable;

public class EmployeeInfoVO implements Serializable {

    /**
     * A fixed serialization id keeps serialized instances readable after recompiling, as long as
     * the field layout stays compatible.
     */
    private static final long serialVersionUID = 8929753480840708590L;

    //员工信息ID
    private long id;

    //姓名
    private String name;

    //职位
    private String office;

    //岗位
    private String position;

    //员工场景标识
    private String sceneNumber;

    //主播ID
    private int anchorId;

    //发音人名称
    private String vcn;

    //流地址
    private String wsUrl;

    /**
     * There is no no-argument constructor, so every instance starts from these seven values.
     * anchorId is a primitive int here, while XfLiveInfoDO keeps anchorid as a String, so copying
     * between the two needs a conversion.
     */
    public EmployeeInfoVO(long id, String name, String office,String position, String sceneNumber,int anchorId,String vcn){
        this.id = id;
        this.name = name;
        this.office = office;
        this.position = position;
        this.sceneNumber = sceneNumber;
        this.anchorId = anchorId;
        this.vcn = vcn;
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

    public String getOffice() {
        return office;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getSceneNumber() {
        return sceneNumber;
    }

    public void setSceneNumber(String sceneNumber) {
        this.sceneNumber = sceneNumber;
    }

    public int getAnchorId() {
        return anchorId;
    }

    public void setAnchorId(int anchorId) {
        this.anchorId = anchorId;
    }

    public String getVcn() {
        return vcn;
    }

    public void setVcn(String vcn) {
        this.vcn = vcn;
    }

    public String getWsUrl() {
        return wsUrl;
    }

    public void setWsUrl(String wsUrl) {
        this.wsUrl = wsUrl;
    }
}
