package kd.bos.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

/**
 * Host stand-in (no platform type of this name): the host's plain form view. It holds the page id,
 * show parameter, model, page cache, the controls of the page and their visibility, and records
 * every notification it is asked to show so the host side can read them.
 */
public class FormView implements IFormView {

    /** A notification the view was asked to show: type "error", "success" or "tip". */
    public record Notification(String type, String message, List<MessageBoxLink> links) {
    }

    private final String pageId;
    private final FormShowParameter showParameter;
    private final IDataModel model;
    private final Map<String, String> cache = new ConcurrentHashMap<>();
    private final IPageCache pageCache = new IPageCache() {
        @Override
        public String get(String key) {
            return cache.get(key);
        }

        @Override
        public void put(String key, String value) {
            cache.put(key, value);
        }
    };
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final List<Notification> notifications = new ArrayList<>();

    // host setup: a view of an opened page
    public FormView(String pageId, FormShowParameter showParameter, IDataModel model) {
        this.pageId = pageId;
        this.showParameter = showParameter;
        this.model = model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void showErrorNotification(String message) {
        notifications.add(new Notification("error", message, Collections.emptyList()));
    }

    @Override
    public void showErrorNotification(String message, List<MessageBoxLink> links, ConfirmCallBackListener callBack) {
        notifications.add(new Notification("error", message, links));
    }

    @Override
    public void showSuccessNotification(String message) {
        notifications.add(new Notification("success", message, Collections.emptyList()));
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add(new Notification("tip", message, Collections.emptyList()));
    }

    // host setup: put a control (e.g. a Label) on the page
    public void addControl(Control control) {
        controls.put(control.getKey(), control);
    }

    // host setup: the control of the key, or null
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    // host setup: the visibility last set for the key, or null when never set
    public Boolean isVisible(String key) {
        return visible.get(key);
    }

    // host setup: the notifications shown so far, oldest first
    public List<Notification> getNotifications() {
        return notifications;
    }
}
