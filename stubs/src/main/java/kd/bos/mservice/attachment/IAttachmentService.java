package kd.bos.mservice.attachment;

/** Stand-in for the platform's kd.bos.mservice.attachment.IAttachmentService (implementation: AttachmentServiceStub). */
public interface IAttachmentService {

    boolean checkFilePermission();
}
