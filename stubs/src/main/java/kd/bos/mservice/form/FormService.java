package kd.bos.mservice.form;

/** Stand-in for the platform's kd.bos.mservice.form.FormService (implementation: FormServiceStub). */
public interface FormService {

    String getAppId(String formId);
}
