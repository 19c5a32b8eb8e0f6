package kd.bos.mservice.attachment;

/** Stand-in for the platform's kd.bos.mservice.attachment.AttachmentOpType: the attachment operations. */
public enum AttachmentOpType {
    Upload, Download, DownloadFromUrl, PreView, Rename, Remove, Mark, Save
}
