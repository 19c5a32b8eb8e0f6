package kd.bos.form;

import java.util.List;

import kd.bos.entity.datamodel.IDataModel;

/** Stand-in for the platform's IFormView: an open form page (see FormView for the host's view). */
public interface IFormView {

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    String getPageId();

    void setVisible(Boolean visible, String... keys);

    void showErrorNotification(String message);

    void showErrorNotification(String message, List<MessageBoxLink> links, ConfirmCallBackListener callBack);

    void showSuccessNotification(String message);

    void showTipNotification(String message);
}
