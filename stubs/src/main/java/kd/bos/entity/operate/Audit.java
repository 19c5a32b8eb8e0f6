package kd.bos.entity.operate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.operate.FormOperate;

/** Stand-in for the platform's Audit operation: marks the view's bill audited (billstatus "C") and saves it. */
public class Audit extends FormOperate {

    public Audit() {
    }

    @Override
    protected void change(DynamicObject dataEntity) {
        dataEntity.set("billstatus", "C");
    }
}
