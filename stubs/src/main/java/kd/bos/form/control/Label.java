package kd.bos.form.control;

/** Stand-in for the platform's Label: a text control that keeps the text set on it. */
public class Label extends Control {

    private String text;

    // host setup: a label with its key
    public Label(String key) {
        super(key);
    }

    public void setText(String text) {
        this.text = text;
    }

    // host setup: read the text shown
    public String getText() {
        return text;
    }
}
