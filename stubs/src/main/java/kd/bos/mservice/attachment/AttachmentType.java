package kd.bos.mservice.attachment;

/** Stand-in for the platform's kd.bos.mservice.attachment.AttachmentType: the kind of a stored file. */
public enum AttachmentType {
    // host setup: values a caller can pass
    Attachment, Image
}
