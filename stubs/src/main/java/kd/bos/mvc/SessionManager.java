package kd.bos.mvc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IFormView;

/** Stand-in for the platform's form-session SessionManager: the one registry of open form views by page id. */
public class SessionManager {

    private static final SessionManager CURRENT = new SessionManager();

    private final Map<String, IFormView> views = new ConcurrentHashMap<>();
    private volatile boolean requestThread;

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    // host setup: a page was opened
    public void registerView(IFormView view) {
        views.put(view.getPageId(), view);
    }

    /** The open view of the page, or null. */
    public IFormView getView(String pageId) {
        return pageId == null ? null : views.get(pageId);
    }

    /** The open view of the page without its plug-ins (the same view here), or null. */
    public IFormView getViewNoPlugin(String pageId) {
        return getView(pageId);
    }

    public void setRequestThread(boolean requestThread) {
        this.requestThread = requestThread;
    }
}
