package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

/** Stand-in for the platform's BillEntityType: a main entity that has a bill-number field. */
public class BillEntityType extends MainEntityType {

    private final String billNo;

    // made by EntityMetadataCache
    public BillEntityType(String name, String appId, LocaleString displayName, String billNo) {
        super(name, appId, displayName);
        this.billNo = billNo;
    }

    public String getBillNo() {
        return billNo;
    }
}
