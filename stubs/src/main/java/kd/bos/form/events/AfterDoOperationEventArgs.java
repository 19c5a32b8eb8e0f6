package kd.bos.form.events;

import kd.bos.entity.operate.result.OperationResult;

/** Stand-in for the platform's AfterDoOperationEventArgs: which operation ran and its result. */
public class AfterDoOperationEventArgs {

    private final String operateKey;
    private final OperationResult operationResult;

    // host setup: made by the host after running an operation
    public AfterDoOperationEventArgs(String operateKey, OperationResult operationResult) {
        this.operateKey = operateKey;
        this.operationResult = operationResult;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }
}
