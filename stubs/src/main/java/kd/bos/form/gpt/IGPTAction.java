// Stand-in for the platform's IGPTAction: a plug-in that a GPT process calls by action name.
package kd.bos.form.gpt;

import java.util.Map;

public interface IGPTAction {

    Map<String, String> invokeAction(String action, Map<String, String> params);
}
