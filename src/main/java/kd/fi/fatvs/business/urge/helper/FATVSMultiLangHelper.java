/*
 * Reads and writes multi-language text held as a JSON object keyed by language code. The getter
 * resolves one display string. Its language comes from the request context, from a user's language
 * setting, or from an explicit code, and all three overloads end in the string-keyed version. The
 * two setters either copy JSON entries into an OrmLocaleValue or fill the current language from
 * the value's own string form.
 */
package kd.fi.fatvs.business.urge.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 多语言 Helper
 */
public class FATVSMultiLangHelper {


    /**
     * 获取多语言字段的值
     *
     * @param multiLangJson 多语言JSON字符串
     * @return String
     */
    public static String getStringByMultiLangJsonOrDefault(String multiLangJson) {
        return getStringByMultiLangJsonOrDefault(multiLangJson, RequestContext.get().getLang().name());
    }

    /**
     * 获取多语言字段的值
     *
     * @param multiLangJson 多语言JSON字符串
     * @param userId        用户Id
     * @return String
     */
    public static String getStringByMultiLangJsonOrDefault(String multiLangJson, Long userId) {
        return getStringByMultiLangJsonOrDefault(multiLangJson, InteServiceHelper.getUserLang(userId).getNumber());
    }

    /**
     * 获取多语言字段的值
     *
     * @param multiLangJson 多语言JSON字符串
     * @param lang          lang
     * @return String
     */
    public static String getStringByMultiLangJsonOrDefault(String multiLangJson, String lang) {
        // Resolution order is the requested language, then the GLang key, then the first non-empty
        // value in the object's iteration order. Example: {"zh_CN":"","en_US":"Urge"} with lang
        // zh_CN has no GLang and yields Urge. Text that fails to parse is returned unchanged, and
        // null input gives an empty string.
        String result = multiLangJson;
        if (StringUtils.isNotEmpty(multiLangJson)) {
            JSONObject jsonObject;
            try {
                jsonObject = JSON.parseObject(multiLangJson);
            } catch (JSONException e) {
                return multiLangJson;
            }
            // A null or empty parsed object returns the raw input, not an empty string.
            if (jsonObject == null || jsonObject.isEmpty()) {
                return result;
            }

            result = jsonObject.getString(lang);
            if (StringUtils.isEmpty(result)) {
                if (jsonObject.containsKey("GLang")) {
                    result = jsonObject.getString("GLang");
                } else {
                    result = jsonObject.values().stream()
                            .filter(obj -> null != obj && StringUtils.isNotEmpty(obj.toString()))
                            .findFirst()
                            .map(Object::toString).orElse(result);
                }
            }
        }
        return result == null ? "" : result;
    }

    /**
     * 多语言JSON 解析为 OrmLocaleValue
     *
     * @param multiLangJson 多语言JSON字符串
     * @param value         OrmLocaleValue
     * @return OrmLocaleValue
     */
    public static OrmLocaleValue setLocaleValueByMultiLangJson(String multiLangJson, OrmLocaleValue value) {
        // The passed value is changed in place and also returned; null or empty JSON leaves it
        // untouched. Text that is not JSON is stored as-is under the current request language.
        if (StringUtils.isNotEmpty(multiLangJson) && value != null) {
            JSONObject jsonObject;
            try {
                jsonObject = JSON.parseObject(multiLangJson);
            } catch (JSONException e) {
                value.setItem(RequestContext.get().getLang().name(), multiLangJson);
                return value;
            }
            if (jsonObject == null || jsonObject.isEmpty()) {
                return value;
            }
            // Every key is copied as a language code, so a GLang key is stored as well, and null
            // values are set as null items.
            jsonObject.forEach((k,v) -> value.setItem(k, v == null ? null : v.toString()));
        }
        return value;
    }

    /**
     * 当前语言为空时设置默认值
     *
     * @param value OrmLocaleValue
     * @return OrmLocaleValue
     */
    public static OrmLocaleValue setLocaleValueDefault(OrmLocaleValue value){
        String lang = RequestContext.get().getLang().name();
        // Fills the current language only when it has no text, using the value's toString form; a
        // null value is returned as null.
        if(value != null && StringUtils.isEmpty(value.get(lang))){
            value.setItem(lang, value.toString());
        }
        return value;
    }
}
