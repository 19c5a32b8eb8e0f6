package kd.bos.mservice.attachment;

import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;

/**
 * Stand-in implementation of the platform's attachment service: the permission switches come from
 * the settings -Dattachment.checkFilePermission and -Dattachment.checkTempFilePermission (default
 * true); a page has a workflow when its open view was shown with custom parameter SOURCE = "WF".
 * checkTempFilePermission and hasWF are called by name through DispatchServiceHelper.
 */
public class AttachmentServiceStub implements IAttachmentService {

    @Override
    public boolean checkFilePermission() {
        return Boolean.parseBoolean(System.getProperty("attachment.checkFilePermission", "true"));
    }

    public boolean checkTempFilePermission() {
        return Boolean.parseBoolean(System.getProperty("attachment.checkTempFilePermission", "true"));
    }

    public boolean hasWF(String pageId) {
        IFormView view = SessionManager.getCurrent().getViewNoPlugin(pageId);
        return view != null && "WF".equals(view.getFormShowParameter().getCustomParam("SOURCE"));
    }
}
