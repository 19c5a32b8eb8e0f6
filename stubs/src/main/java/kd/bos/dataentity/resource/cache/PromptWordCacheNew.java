package kd.bos.dataentity.resource.cache;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.lang.Lang;

/** Stand-in for the platform's kd.bos.dataentity.resource.cache.PromptWordCacheNew: prompt texts, the default text formatted with the args. */
public final class PromptWordCacheNew {

    private PromptWordCacheNew() {
    }

    public static String getPromptWord(String description, String resourceID, Lang lang, String systemType, Object... args) {
        return ResManager.loadKDString(description, resourceID, systemType, args);
    }
}
