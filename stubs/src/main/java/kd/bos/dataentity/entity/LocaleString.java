// Stand-in for the platform's LocaleString: a text per language, read in the request's language.
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.context.RequestContext;

/**
 * Keys each text by the name of the request's language; reading falls back to zh_CN when the
 * current language has no entry.
 */
public class LocaleString extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public String getLocaleValue() {
        String value = get(RequestContext.get().getLang().name());
        return value == null ? get("zh_CN") : value;
    }

    public void setLocaleValue(String value) {
        put(RequestContext.get().getLang().name(), value);
    }

    public void setLocaleValue_zh_CN(String value) {
        put("zh_CN", value);
    }

    public void setLocaleValue_zh_TW(String value) {
        put("zh_TW", value);
    }

    public void setLocaleValue_en(String value) {
        put("en_US", value);
    }

    public void setItem(String lang, String value) {
        put(lang, value);
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
