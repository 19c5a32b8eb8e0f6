package kd.bos.dataentity;

/** Stand-in for the platform's OperateOption: the options of an operation (none are read here). */
public class OperateOption {

    private OperateOption() {
    }

    public static OperateOption create() {
        return new OperateOption();
    }
}
