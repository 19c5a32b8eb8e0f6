package kd.bos.form.events;

/** Stand-in for the platform's BeforeDoOperationEventArgs: raised before an operation runs (no members used). */
public class BeforeDoOperationEventArgs {
}
