package kd.bos.form;

/** Stand-in for the platform's ConfirmCallBackListener: the callback of a message box (none here). */
public class ConfirmCallBackListener {

    public ConfirmCallBackListener() {
    }
}
