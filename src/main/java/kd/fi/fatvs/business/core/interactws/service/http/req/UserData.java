/*
 * Carries two user values that are serialised under the JSON keys "g_bankpinType" and "g_cvcType".
 */
package kd.fi.fatvs.business.core.interactws.service.http.req;

import com.alibaba.fastjson.annotation.JSONField;

public class UserData {

    /**
     * The keys keep the "g_" prefix and the underscore, while the Java fields use camel case.
     */
    @JSONField(name = "g_bankpinType")
    private String gBankpinType;

    @JSONField(name = "g_cvcType")
    private String gCvcType;

    public String getgBankpinType() {
        return gBankpinType;
    }

    public void setgBankpinType(String gBankpinType) {
        this.gBankpinType = gBankpinType;
    }

    public String getgCvcType() {
        return gCvcType;
    }

    public void setgCvcType(String gCvcType) {
        this.gCvcType = gCvcType;
    }
}
