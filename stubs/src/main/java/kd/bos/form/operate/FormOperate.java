package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Stand-in for the platform's FormOperate: an operation run on a form view's data. Here the plain
 * operation saves the view's model data entity; subclasses change the data first.
 */
public class FormOperate {

    private IFormView view;
    private String entityId;
    private String pageId;
    private String operateKey;
    private OperateOption option;

    public void setView(IFormView view) {
        this.view = view;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public IFormView getView() {
        return view;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getOperateKey() {
        return operateKey;
    }

    /** Saves the view's model data; a failing save gives an unsuccessful result with its message. */
    public OperationResult invokeOperation() {
        OperationResult result = new OperationResult();
        try {
            change(view.getModel().getDataEntity());
            SaveServiceHelper.save(new DynamicObject[]{view.getModel().getDataEntity()});
            result.setSuccess(true);
        } catch (RuntimeException e) {
            result.setSuccess(false);
            result.setMessage(e.getMessage());
        }
        return result;
    }

    /** What the operation changes on the data before it is saved (nothing here). */
    protected void change(DynamicObject dataEntity) {
    }
}
