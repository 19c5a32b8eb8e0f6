package kd.bos.bill;

/** Stand-in for the platform's BillOperationStatus: the status a bill page opens in. */
public enum BillOperationStatus {
    EDIT
}
