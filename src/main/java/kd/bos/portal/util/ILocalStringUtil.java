/*
 * Resolves one display string from a multilingual value: the requested language is tried first,
 * then each LangType of a LangSort in order, then a caller default. getValueByLang is the entry
 * point, and getValueFromSort walks the sort list. getValueByLangType maps each type to one
 * lookup, and getDefaultLang asks the internationalisation service for the enabled default
 * language on every DefaultLang step. A value counts only when it is not blank, so whitespace-only
 * text falls through to the next step. mapValueToLocaleString builds the multilingual object from
 * a plain language-to-text map.
 */
package kd.bos.portal.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.inte.api.EnabledLang;
import kd.bos.servicehelper.inte.InteServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * * @Description 支持多语言字段返回，排序：少数语言->正式语言->简体中文->任意语言
 * 从上到下 优先级逐渐递减
 */
public class ILocalStringUtil {

    /**
     * 常用语言列表
     */
    private static final List<String> COMMON_LANG_LIST = Arrays.asList("zh_CN","en_US");

    /**
     * 默认排序规则：少数语言、正式语言、简体中文、任意语言
     */
    public static final LangSort DEFAULT_SORT = new LangSort(LangType.Minor, LangType.DefaultLang, LangType.Zh, LangType.Any);


    /**
     * 把 Map 转为多语言对象
     */
    public static ILocaleString mapValueToLocaleString(Map<String, String> mapValue) {
        // A null map gives null rather than an empty object, so callers must check the result for
        // null.
        if (mapValue == null) {
            return null;
        }
        LocaleString string = new LocaleString();
        Iterator<Map.Entry<String, String>> it = mapValue.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            // Each map key is used as the language code, and each entry is copied one-to-one.
            string.setItem(entry.getKey(), entry.getValue());
        }
        return string;
    }

    /**
     * 根据传入语言和排序逻辑 取对应语言字符串
     *
     * @param muLang        支持多语言对象
     * @param lang          要取的语言
     * @param sort          排序规则
     * @param defaultValue  对应语言都为空时返回的默认值
     * @return 按照传入语言和排序规则，返回字符串值，若都为空，返回defaultValue；
     */
    public static String getValueByLang(ILocaleString muLang, String lang, LangSort sort, String defaultValue) {
        if (muLang != null) {
            // Example with DEFAULT_SORT: lang "en_US" whose text is "  " counts as blank, so
            // resolution moves on to the sort. If the default language is "zh_CN" and holds "订单",
            // that text is returned.
            if (StringUtils.isNotBlank(muLang.get(lang))) {
                return muLang.get(lang);
            }
            //按照排序规则的后续操作
            String sortValue = getValueFromSort(muLang, sort, lang);
            if (StringUtils.isNotBlank(sortValue)) {
                return sortValue;
            }
        }
        return defaultValue;
    }

    private static String getValueFromSort(ILocaleString muLang, LangSort sort, String lang) {
        // A LangSort built with no types leaves its list null, which ends here and skips straight
        // to the caller default.
        if (sort == null || sort.getSortTypes() == null) {
            return null;
        }
        List<LangType> sortTypes = sort.sortTypes;
        for (LangType sortType : sortTypes) {
            String valueByLangType = getValueByLangType(sortType, muLang, lang);
            if (StringUtils.isNotBlank(valueByLangType)) {
                return valueByLangType;
            }
        }
        return null;
    }

    private static String getDefaultLang() {
        List<EnabledLang> enabledLangs = InteServiceHelper.getEnabledLang();
        if (enabledLangs != null && enabledLangs.size() > 0) {
            for (EnabledLang enabledLang : enabledLangs) {
                if (enabledLang.isDefault) {
                    return enabledLang.getNumber();
                }
            }
        }
        return null;
    }

    /**
     * 按各个语言维度获取，排序规则只是按这个来排
     *
     * @param type   排序值ILocalString.LangType
     * @param muLang 多语言类型
     * @param lang   上下文的语言
     * @return 属性所存在的语言值
     */
    private static String getValueByLangType(LangType type, ILocaleString muLang, String lang) {
        String value;
        // Minor applies only when the context language is neither zh_CN nor en_US, and then falls
        // back to en_US text. For lang "zh_CN" this branch is skipped and the type yields null.
        if (LangType.Minor == type && !COMMON_LANG_LIST.contains(lang)) {
            value = muLang.get("en_US");
        } else if (LangType.DefaultLang == type) {
            // When no enabled language is marked default, getDefaultLang returns null and that
            // null is used as the lookup key.
            value = muLang.get(getDefaultLang());
        } else if (LangType.Zh == type) {
            value = muLang.get("zh_CN");
        } else if (LangType.Any == type) {
            value = localStringNoNull(muLang);
        } else {
            value = null;
        }
        return value;
    }

    private static String localStringNoNull(ILocaleString muLang) {
        String rtn = null;
        // Takes the first non-blank value in the entry set's iteration order, so which language
        // wins depends on that order.
        for (Map.Entry<String, String> entry : muLang.entrySet()) {
            if (StringUtils.isNotBlank(entry.getValue())) {
                rtn = entry.getValue();
                break;
            }
        }
        return rtn;
    }


    public static enum LangType {
        Minor,
        DefaultLang,
        Zh,
        Any
    }

    public static class LangSort {
        private List<LangType> sortTypes;

        public LangSort(LangType... sort) {
            // Types are kept in argument order, and that order is the priority order. Duplicates
            // are kept and are simply tried again.
            if (sort != null && sort.length > 0) {
                sortTypes = new ArrayList<>(sort.length);
                for (LangType langType : sort) {
                    sortTypes.add(langType);
                }
            }
        }

        public List<LangType> getSortTypes() {
            return sortTypes;
        }

        public void setSortTypes(List<LangType> sortTypes) {
            this.sortTypes = sortTypes;
        }
    }
}
