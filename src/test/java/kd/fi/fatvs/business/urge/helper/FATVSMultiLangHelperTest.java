/*
 * Checks how multilingual JSON text is read for one language and how it fills a locale value.
 */
package kd.fi.fatvs.business.urge.helper;

import static kd.fi.fatvs.business.urge.helper.FATVSMultiLangHelper.getStringByMultiLangJsonOrDefault;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.lang.Lang;

class FATVSMultiLangHelperTest {

    @Test
    void textByLanguageWithItsFallbacks() {
        // The requested language wins when non-empty; an empty one falls back to zh_CN and an
        // absent one to GLang. An empty GLang gives an empty string, text that is not a language
        // map comes back as is, and null gives an empty string.
        assertEquals("B", getStringByMultiLangJsonOrDefault("{\"zh_CN\":\"A\",\"en_US\":\"B\"}", "en_US"));
        assertEquals("A", getStringByMultiLangJsonOrDefault("{\"zh_CN\":\"A\",\"en_US\":\"\"}", "en_US"));
        assertEquals("G", getStringByMultiLangJsonOrDefault("{\"zh_CN\":\"A\",\"GLang\":\"G\"}", "en_US"));
        assertEquals("", getStringByMultiLangJsonOrDefault("{\"zh_CN\":\"A\",\"GLang\":\"\"}", "en_US"));
        assertEquals("plain", getStringByMultiLangJsonOrDefault("plain", "en_US"));
        assertEquals("{}", getStringByMultiLangJsonOrDefault("{}", "en_US"));
        assertEquals("", getStringByMultiLangJsonOrDefault(null, "en_US"));
    }

    @Test
    void localeValuesFromJsonAndTheCurrentLanguageDefault() {
        RequestContext context = new RequestContext();
        context.setLang(Lang.en_US);
        // The current language becomes en_US, which setLocaleValueDefault fills from zh_CN and
        // which takes plain text.
        RequestContext.set(context);
        OrmLocaleValue value = FATVSMultiLangHelper.setLocaleValueByMultiLangJson("{\"zh_CN\":\"甲\",\"zh_TW\":\"乙\"}",
                new OrmLocaleValue());
        assertEquals("乙", value.get("zh_TW"));
        assertEquals("甲", FATVSMultiLangHelper.setLocaleValueDefault(value).get("en_US"));
        assertEquals("text", FATVSMultiLangHelper.setLocaleValueByMultiLangJson("text", new OrmLocaleValue()).get("en_US"));
    }
}
