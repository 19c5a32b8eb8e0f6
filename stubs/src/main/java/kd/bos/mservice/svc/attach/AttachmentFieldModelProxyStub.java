package kd.bos.mservice.svc.attach;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Stand-in implementation of the platform's attachment-field model: the references of a
 * bd_attachment record are the host-saved records of entity "bd_attachment_ref" (attachmentid =
 * the bd_attachment pk, refentity, attkey, billpkid, entrypkid) that point at it.
 */
public class AttachmentFieldModelProxyStub implements IAttachmentFieldModelProxy {

    @Override
    @SuppressWarnings("rawtypes")
    public List<Map> getAttachmentRefList(Object attachmentPkValue) {
        List<Map> refs = new ArrayList<>();
        for (DynamicObject ref : QueryServiceHelper.query("bd_attachment_ref",
                "attachmentid,refentity,attkey,billpkid,entrypkid", new QFilter[0])) {
            if (String.valueOf(attachmentPkValue).equals(String.valueOf(ref.get("attachmentid")))) {
                Map<String, Object> map = new HashMap<>();
                map.put("refEntityKey", ref.getString("refentity"));
                map.put("attKey", ref.getString("attkey"));
                map.put("billPkId", ref.get("billpkid") == null ? 0L : ref.get("billpkid"));
                map.put("entryPkId", ref.get("entrypkid") == null ? 0L : ref.get("entrypkid"));
                refs.add(map);
            }
        }
        return refs;
    }
}
