package kd.bos.lang;

/** Stand-in for the platform's kd.bos.lang.Lang: the languages; the name (toString) is the locale id. */
public enum Lang {
    zh_CN, en_US, zh_TW;

    public static Lang defaultLang() {
        return zh_CN;
    }
}
