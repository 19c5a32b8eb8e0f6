/*
 * Tests the fallback order of getValueByLang over a locale string built from a map. The enabled
 * languages are set through the inte.enabledLangs system property.
 */
package kd.bos.portal.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import org.junit.jupiter.api.Test;

class ILocalStringUtilTest {

    @Test
    void fallsBackMinorThenDefaultThenChineseThenAnyThenDefaultValue() {
        // Cleared in finally so later tests do not see these enabled languages.
        System.setProperty("inte.enabledLangs", "zh_CN,zh_TW*");
        try {
            Map<String, String> values = new LinkedHashMap<>();
            values.put("fr_FR", "fr");
            values.put("zh_CN", "cn");
            values.put("zh_TW", "tw");
            values.put("en_US", "en");
            values.put("ja_JP", "ja");
            assertEquals("ja", get(values, "ja_JP"));
            // ko_KR has no value, so en_US is returned.
            assertEquals("en", get(values, "ko_KR"));
            values.remove("en_US");
            // Each removal moves the result one step down the order: tw, then cn, then fr.
            assertEquals("tw", get(values, "en_US"));
            values.remove("zh_TW");
            assertEquals("cn", get(values, "en_US"));
            values.remove("zh_CN");
            assertEquals("fr", get(values, "en_US"));
            // A blank value counts as missing, so fr_FR is skipped and ja_JP is taken.
            values.put("fr_FR", " ");
            assertEquals("ja", get(values, "en_US"));
            values.remove("ja_JP");
            // With no usable value left, the default passed in, "none", is returned.
            assertEquals("none", get(values, "en_US"));
        } finally {
            System.clearProperty("inte.enabledLangs");
        }
    }

    /**
     * Rebuilds the locale string on every call, so each assertion sees the map as it is at that
     * moment.
     */
    private static String get(Map<String, String> values, String lang) {
        ILocaleString text = ILocalStringUtil.mapValueToLocaleString(values);
        return ILocalStringUtil.getValueByLang(text, lang, ILocalStringUtil.DEFAULT_SORT, "none");
    }
}
