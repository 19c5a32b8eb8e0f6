package kd.bos.form;

/** Stand-in for the platform's IMobileView: a form view shown on a mobile client. */
public interface IMobileView extends IFormView {
}
