package kd.bos.servicehelper.inte;

import java.util.ArrayList;
import java.util.List;

import kd.bos.inte.api.EnabledLang;

/**
 * Stand-in for the platform's kd.bos.servicehelper.inte.InteServiceHelper: the enabled languages
 * from -Dinte.enabledLangs, comma-separated, "*" after the default one (default "zh_CN*,en_US").
 */
public class InteServiceHelper {

    public static List<EnabledLang> getEnabledLang() {
        List<EnabledLang> langs = new ArrayList<>();
        for (String lang : System.getProperty("inte.enabledLangs", "zh_CN*,en_US").split(",")) {
            lang = lang.trim();
            if (!lang.isEmpty()) {
                boolean isDefault = lang.endsWith("*");
                langs.add(new EnabledLang(isDefault ? lang.substring(0, lang.length() - 1) : lang, isDefault));
            }
        }
        return langs;
    }
}
