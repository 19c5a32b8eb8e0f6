package kd.bos.mservice.attachment;

/** Stand-in for the platform's kd.bos.mservice.attachment.SyncStatus: sync state of a file mapping record. */
public enum SyncStatus {
    ING, Success;

    /** The value stored in the file mapping records: the constant's name. */
    public String getValue() {
        return name();
    }
}
