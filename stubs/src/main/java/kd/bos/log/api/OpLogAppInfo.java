package kd.bos.log.api;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

/** Stand-in for the platform's kd.bos.log.api.OpLogAppInfo: a log entry whose name and description come from multi-language texts. */
public class OpLogAppInfo extends AppLogInfo {

    /** The key names the text's purpose only; the entry keeps the text. */
    public void setOpName(String key, MultiLangEnumBridge opName) {
        setOpName(text(opName));
    }

    /** The description text with %s placeholders filled from args. */
    public void setOpDesc(MultiLangEnumBridge opDesc, String... args) {
        setOpDescription(String.format(text(opDesc), (Object[]) args));
    }

    private static String text(MultiLangEnumBridge bridge) {
        return bridge == null ? "" : bridge.loadKDString();
    }
}
