/*
 * Holds an employee's id, name and avatar for one section of a response, with a hand-written
 * toString.
 */
package kd.fi.fatvs.business.core.dto.smart;

import java.io.Serializable;

public class EmployeeInfoDO implements Serializable {

    private static final long serialVersionUID = 4116094547385115753L;

    //员工ID
    private Long eId;

    //员工姓名
    private String eName;

    //员工图像
    private String eAvatar;

    /**
     * Builds the text by concatenation, quoting name and avatar in single quotes but not the id. A
     * null field prints literally, for example eId=null.
     */
    @Override
    public String toString(){
        return "EmployeeInfoDO{" + "eId=" + this.eId + ", eName='" + this.eName + '\'' + ", eAvatar='" + this.eAvatar
            + '\'' + '}';
    }

    public Long geteId() {
        return eId;
    }

    public void seteId(Long eId) {
        this.eId = eId;
    }

    public String geteName() {
        return eName;
    }

    public void seteName(String eName) {
        this.eName = eName;
    }

    public String geteAvatar() {
        return eAvatar;
    }

    public void seteAvatar(String eAvatar) {
        this.eAvatar = eAvatar;
    }
}
