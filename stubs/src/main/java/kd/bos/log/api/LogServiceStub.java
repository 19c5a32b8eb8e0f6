package kd.bos.log.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/** Stand-in implementation of the platform's log service: keeps every added entry in memory and logs it. */
public class LogServiceStub implements ILogService {

    private static final Log log = LogFactory.getLog(LogServiceStub.class);
    private static final List<AppLogInfo> ENTRIES = new CopyOnWriteArrayList<>();

    @Override
    public void addLog(AppLogInfo info) {
        ENTRIES.add(info);
        log.info("app log: app=" + info.getBizAppID() + ", form=" + info.getBizObjID() + ", op=" + info.getOpName()
                + ", desc=" + info.getOpDescription());
    }

    // host setup: the entries added so far, oldest first
    public static List<AppLogInfo> getEntries() {
        return ENTRIES;
    }
}
