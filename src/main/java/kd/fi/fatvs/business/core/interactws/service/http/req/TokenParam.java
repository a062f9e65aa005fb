/*
 * Request body that pairs the base parameter block with a model name under the JSON keys "base"
 * and "model".
 */
package kd.fi.fatvs.business.core.interactws.service.http.req;

import com.alibaba.fastjson.annotation.JSONField;

public class TokenParam {
    @JSONField(name = "base")
    private BaseParam base;

    @JSONField(name = "model")
    private String model = "remote";

    public TokenParam(BaseParam base, String model) {
        this.base = base;
        this.model = model;
    }

    public BaseParam getBase() {
        return base;
    }

    public void setBase(BaseParam base) {
        this.base = base;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
