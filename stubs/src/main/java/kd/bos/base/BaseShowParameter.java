package kd.bos.base;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;

/**
 * Stand-in for the platform's BaseShowParameter: how a bill page opens, adding its status and the
 * id of the record to open (no status and no id: a new record).
 */
public class BaseShowParameter extends FormShowParameter {

    private BillOperationStatus billStatus;
    private OperationStatus status;
    private Object pkId;

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    // host setup: read by the host's form opener
    public BillOperationStatus getBillStatus() {
        return billStatus;
    }

    // host setup: read by the host's form opener
    public Object getPkId() {
        return pkId;
    }

    // host setup: read by the host's form opener
    public OperationStatus getStatus() {
        return status;
    }
}
