/*
 * Groups four sections of one response: initial page info, audio settings in XfyunInfoDO, live
 * settings in XfLiveInfoDO and employee data in EmployeeInfoDO. Each section is set independently
 * and may stay null.
 */
package kd.fi.fatvs.business.core.dto.smart;

import java.io.Serializable;

public class EmployeeRspDTO implements Serializable {

    private static final long serialVersionUID = -1512957540188100660L;

    private InteractInfoDO initPage_info;

    private XfyunInfoDO iflytek_audio;

    private XfLiveInfoDO iflytek_live;

    private EmployeeInfoDO employee_info;

    /**
     * Concatenates each section's own toString, so the output nests the section strings. Any unset
     * section appears as null instead of raising an error.
     */
    @Override
    public String toString(){
        return "EmployeeRspDTO{" + "initPage_info=" + this.initPage_info + ", iflytek_audio=" + this.iflytek_audio
            + ", iflytek_live=" + iflytek_live + ", employee_info=" + this.employee_info + '}';
    }

    public EmployeeInfoDO getEmployee_info() {
        return employee_info;
    }

    public void setEmployee_info(EmployeeInfoDO employee_info) {
        this.employee_info = employee_info;
    }

    public XfyunInfoDO getIflytek_audio() {
        return iflytek_audio;
    }

    public void setIflytek_audio(XfyunInfoDO iflytek_audio) {
        this.iflytek_audio = iflytek_audio;
    }

    public XfLiveInfoDO getIflytek_live() {
        return iflytek_live;
    }

    public void setIflytek_live(XfLiveInfoDO iflytek_live) {
        this.iflytek_live = iflytek_live;
    }

    public InteractInfoDO getInitPage_info() {
        return initPage_info;
    }

    public void setInitPage_info(InteractInfoDO initPage_info) {
        this.initPage_info = initPage_info;
    }
}
