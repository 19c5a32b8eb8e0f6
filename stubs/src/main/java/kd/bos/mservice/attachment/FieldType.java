package kd.bos.mservice.attachment;

/** Stand-in for the platform's kd.bos.mservice.attachment.FieldType: the kind of control a file belongs to. */
public enum FieldType {
    AttachmentPanel, AttachmentEdit, Button, ToolBar, Label, ReportExportButton,
    // host setup: a picture field, a control whose files the bill-file mapping does not keep
    Picture;

    /** The value stored in the file mapping records: the constant's name. */
    public String getValue() {
        return name();
    }
}
