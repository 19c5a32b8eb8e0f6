package kd.bos.mservice.svc.attach;

import java.util.List;
import java.util.Map;

/** Stand-in for the platform's kd.bos.mservice.svc.attach.IAttachmentFieldModelProxy (implementation: AttachmentFieldModelProxyStub). */
public interface IAttachmentFieldModelProxy {

    @SuppressWarnings("rawtypes")
    List<Map> getAttachmentRefList(Object attachmentPkValue);
}
