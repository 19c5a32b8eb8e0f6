package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.lang.Lang;

/**
 * Stand-in for the platform's LocaleString: a multi-language text kept as a map of language id to
 * value (so Jackson writes it as a plain JSON object).
 */
public class LocaleString extends LinkedHashMap<String, String> implements ILocaleString {

    public LocaleString() {
    }

    public void setItem(String lang, String value) {
        put(lang, value);
    }

    /** The value for the current request language, else the first value present. */
    public String getLocaleValue() {
        String value = get(currentLang());
        return value != null ? value : values().stream().filter(Objects::nonNull).findFirst().orElse(null);
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }

    /** The current request's language id, or the platform default one. */
    static String currentLang() {
        RequestContext rc = RequestContext.get();
        Lang lang = rc == null || rc.getLang() == null ? Lang.defaultLang() : rc.getLang();
        return lang.toString();
    }
}
