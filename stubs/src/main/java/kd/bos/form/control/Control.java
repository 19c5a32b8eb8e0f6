package kd.bos.form.control;

/** Stand-in for the platform's Control: a control of a form page, known by its key. */
public class Control {

    private final String key;

    // host setup: a control with its key
    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
