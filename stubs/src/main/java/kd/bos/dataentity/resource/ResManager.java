package kd.bos.dataentity.resource;

import kd.bos.lang.Lang;

/**
 * Stand-in for the platform's kd.bos.dataentity.resource.ResManager: localized texts. No
 * translations are loaded here, so the text is the given default (description), formatted with
 * String.format when args are given.
 */
public final class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String description, String resourceID, String systemType, Object... args) {
        return args == null || args.length == 0 ? description : String.format(description, args);
    }

    public static String loadKDString(Lang lang, String description, String resourceID, String systemType) {
        return description;
    }
}
