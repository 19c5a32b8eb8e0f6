package kd.bos.service.attachment;

/** Stand-in for the platform's kd.bos.service.attachment.FileSource: where an uploaded file comes from. */
public enum FileSource {
    PRINT_TPL
}
