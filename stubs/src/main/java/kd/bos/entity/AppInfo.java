package kd.bos.entity;

/** Stand-in for the platform's AppInfo: an application's metadata, here its inner id. */
public class AppInfo {

    private final String id;

    // host setup: made by AppMetadataCache from an app record
    public AppInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
