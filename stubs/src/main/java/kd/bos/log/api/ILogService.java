package kd.bos.log.api;

/** Stand-in for the platform's kd.bos.log.api.ILogService (implementation: LogServiceStub). */
public interface ILogService {

    void addLog(AppLogInfo info);
}
