package kd.bos.form.events;

import kd.bos.form.FormShowParameter;

/** Stand-in for the platform's PreOpenFormEventArgs: the show parameter of a form about to open. */
public class PreOpenFormEventArgs {

    private final FormShowParameter formShowParameter;

    // host setup: made by the host before opening a form
    public PreOpenFormEventArgs(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }
}
