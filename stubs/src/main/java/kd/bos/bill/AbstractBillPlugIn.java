package kd.bos.bill;

import java.util.Arrays;
import java.util.EventObject;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;

/**
 * Stand-in for the platform's AbstractBillPlugIn: the base of a bill form plug-in. It reaches the
 * view it is attached to, its model and controls; the event methods do nothing until overridden.
 */
public class AbstractBillPlugIn {

    private FormView view;
    private final Set<String> clickKeys = new LinkedHashSet<>();

    // host setup: attach the plug-in to its view (the model is the view's)
    public void setView(FormView view) {
        this.view = view;
    }

    // host setup: the control keys the plug-in listens to clicks on
    public Set<String> getClickListenerKeys() {
        return clickKeys;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    public void addClickListeners(String... keys) {
        clickKeys.addAll(Arrays.asList(keys));
    }

    public void registerListener(EventObject e) {
    }

    public void preOpenForm(PreOpenFormEventArgs e) {
    }

    public void afterCreateNewData(EventObject e) {
    }

    public void afterBindData(EventObject e) {
    }

    public void propertyChanged(PropertyChangedArgs e) {
    }

    public void click(EventObject evt) {
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    public void afterDoOperation(AfterDoOperationEventArgs e) {
    }
}
