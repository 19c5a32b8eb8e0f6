package kd.bos.mservice.attachment;

/** Stand-in for the platform's kd.bos.mservice.attachment.FieldType: the kind of control a file belongs to. */
public enum FieldType {
    AttachmentPanel, AttachmentEdit, Button, ToolBar, Label, ReportExportButton;

    /** The value stored in the file mapping records: the constant's name. */
    public String getValue() {
        return name();
    }
}
