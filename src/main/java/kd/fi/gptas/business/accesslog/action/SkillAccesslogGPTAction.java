/*
 * Logs the incoming GPT action name and its parameters as JSON, then passes the action and TRUE to
 * GPTSkillAccesslogHelper.updateAccessLog.
 */
package kd.fi.gptas.business.accesslog.action;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.Map;

import kd.bos.form.gpt.IGPTAction;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.gptas.business.accesslog.GPTSkillAccesslogHelper;

public class SkillAccesslogGPTAction implements IGPTAction, Serializable {
    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(SkillAccesslogGPTAction.class);


    @Override
    public Map<String, String> invokeAction(String action, Map<String, String> params) {
        log.info("SkillAccesslogGPTAction, invokeAction action：{}, params：{}", action, JSON.toJSONString(params));
        GPTSkillAccesslogHelper.updateAccessLog(action, Boolean.TRUE);
        // The same map instance is returned, so this action adds or changes no parameters for the
        // caller.
        return params;
    }
}
