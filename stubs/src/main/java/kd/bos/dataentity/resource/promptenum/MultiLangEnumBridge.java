package kd.bos.dataentity.resource.promptenum;

import kd.bos.dataentity.resource.ResManager;

/** Stand-in for the platform's kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge: a localizable text (default text, resource id, system type). */
public class MultiLangEnumBridge {

    private final String description;
    private final String resourceID;
    private final String systemType;

    // host setup: the caller of ImportLogDeleteFileUtil.createAppLog builds the bridges
    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    // host setup: read by the log-service stand-in (OpLogAppInfo) to get the text
    public String loadKDString() {
        return ResManager.loadKDString(description, resourceID, systemType);
    }
}
