package kd.bos.form;

/** Stand-in for the platform's MessageBoxLink: a link shown in a message, placed at an index of it. */
public class MessageBoxLink {

    private int index;
    private String text;
    private String url;

    public MessageBoxLink setIndex(int index) {
        this.index = index;
        return this;
    }

    public MessageBoxLink setText(String text) {
        this.text = text;
        return this;
    }

    public MessageBoxLink setUrl(String url) {
        this.url = url;
        return this;
    }

    // host setup: read what the link holds
    public int getIndex() {
        return index;
    }

    // host setup: read what the link holds
    public String getText() {
        return text;
    }

    // host setup: read what the link holds
    public String getUrl() {
        return url;
    }
}
