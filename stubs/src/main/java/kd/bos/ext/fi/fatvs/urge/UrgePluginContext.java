// Stand-in for the platform's UrgePluginContext: what an urge plug-in is asked for (a property and the source ids).
package kd.bos.ext.fi.fatvs.urge;

import java.util.List;

public class UrgePluginContext {

    private String attribName;
    private String attribNum;
    private String attribType;
    private String sourceobjNum;
    private List<Object> sourceobjIds;

    public String getAttribName() {
        return attribName;
    }

    public void setAttribName(String attribName) {
        this.attribName = attribName;
    }

    public String getAttribNum() {
        return attribNum;
    }

    public void setAttribNum(String attribNum) {
        this.attribNum = attribNum;
    }

    public String getAttribType() {
        return attribType;
    }

    public void setAttribType(String attribType) {
        this.attribType = attribType;
    }

    public String getSourceobjNum() {
        return sourceobjNum;
    }

    public void setSourceobjNum(String sourceobjNum) {
        this.sourceobjNum = sourceobjNum;
    }

    public List<Object> getSourceobjIds() {
        return sourceobjIds;
    }

    public void setSourceobjIds(List<Object> sourceobjIds) {
        this.sourceobjIds = sourceobjIds;
    }
}
