package kd.bos.form;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.EventObject;
import java.util.Properties;
import java.util.UUID;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Host stand-in (no platform type of this name): opens a bill form page with its plug-in as the
 * platform does, from the layout forms/&lt;formId&gt;.properties on the class path (fields, entries,
 * controls). The page's entries start empty: they are not loaded with the record.
 */
public class FormOpener {

    private final String formId;
    private final Properties layout = new Properties();
    private final AbstractBillPlugIn plugIn;
    private final BaseShowParameter showParameter = new BaseShowParameter();
    private final FormView view;
    private final DataModel model;

    private FormOpener(String formId, AbstractBillPlugIn plugIn) {
        this.formId = formId;
        this.plugIn = plugIn;
        try (InputStream in = FormOpener.class.getClassLoader().getResourceAsStream("forms/" + formId + ".properties")) {
            layout.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        showParameter.setFormId(formId);
        model = new DataModel(newData());
        view = new FormView(UUID.randomUUID().toString(), showParameter, model);
        for (String kind : new String[]{"panels", "controls", "buttons", "labels"}) {
            for (String key : keys(kind)) {
                view.addControl("labels".equals(kind) ? new Label(key) : new Control(key));
            }
        }
    }

    /**
     * Opens the form: registerListener, preOpenForm, then the record of the show parameter's pkId is
     * loaded, or new data is made (afterCreateNewData), then afterBindData. Set values fire propertyChanged.
     */
    public static FormOpener open(String formId, AbstractBillPlugIn plugIn) {
        FormOpener page = new FormOpener(formId, plugIn);
        SessionManager.getCurrent().registerView(page.view);
        plugIn.setView(page.view);
        page.model.setPropertyChangedListener(plugIn::propertyChanged);
        EventObject event = new EventObject(page.view);
        plugIn.registerListener(event);
        plugIn.preOpenForm(new PreOpenFormEventArgs(page.showParameter));
        if (page.showParameter.getPkId() != null) {
            page.model.setDataEntity(page.load(page.showParameter.getPkId()));
        } else {
            plugIn.afterCreateNewData(event);
        }
        plugIn.afterBindData(event);
        return page;
    }

    public FormView getView() {
        return view;
    }

    /** A click on the control: fires the plug-in's click when it listens to the key. */
    public void click(String key) {
        if (plugIn.getClickListenerKeys().contains(key)) {
            plugIn.click(new EventObject(view.getControl(key)));
        }
    }

    /** The "save" operation: beforeDoOperation, save through the data store, reload, afterDoOperation. */
    public OperationResult save() {
        plugIn.beforeDoOperation(new BeforeDoOperationEventArgs());
        FormOperate operate = new FormOperate();
        operate.setView(view);
        operate.setEntityId(formId);
        operate.setPageId(view.getPageId());
        operate.setOperateKey("save");
        OperationResult result = operate.invokeOperation();
        if (result.isSuccess()) {
            model.setDataEntity(load(model.getDataEntity().getPkValue()));
        }
        plugIn.afterDoOperation(new AfterDoOperationEventArgs("save", result));
        return result;
    }

    /** New data: every field of the layout blank, its entries declared and empty. */
    private DynamicObject newData() {
        MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
        DynamicObject data = BusinessDataServiceHelper.newDynamicObject(formId);
        for (String field : keys("fields")) {
            data.set(field, "");
        }
        for (String name : layout.stringPropertyNames()) {
            if (name.startsWith("entry.")) {
                EntityType entry = type.getAllEntities().computeIfAbsent(name.substring(6), EntityType::new);
                for (String field : keys(name)) {
                    entry.getProperties().putIfAbsent(field, () -> field);
                }
                data.getDynamicObjectCollection(entry.getName());
            }
        }
        return data;
    }

    private DynamicObject load(Object pkId) {
        DynamicObject record = BusinessDataServiceHelper.loadSingle(pkId, formId);
        for (String name : layout.stringPropertyNames()) {
            if (name.startsWith("entry.")) {
                record.getDynamicObjectCollection(name.substring(6)).clear();
            }
        }
        return record;
    }

    private String[] keys(String name) {
        String value = layout.getProperty(name, "");
        return value.isBlank() ? new String[0] : value.split(",");
    }
}
