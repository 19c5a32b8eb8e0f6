package kd.bos.form.field;

/** Stand-in for the platform's ComboItem: one option of a combo field, known by its value. */
public class ComboItem {

    private final String value;

    // host setup: an option with its value
    public ComboItem(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
