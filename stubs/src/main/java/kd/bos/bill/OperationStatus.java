package kd.bos.bill;

/** Stand-in for the platform's OperationStatus: the operation status a form page opens in. */
public enum OperationStatus {
    EDIT
}
