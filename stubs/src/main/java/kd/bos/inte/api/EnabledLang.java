package kd.bos.inte.api;

/** Stand-in for the platform's kd.bos.inte.api.EnabledLang: an enabled language and whether it is the default. */
public class EnabledLang {

    public boolean isDefault;
    private final String number;

    // host setup: built by InteServiceHelper
    public EnabledLang(String number, boolean isDefault) {
        this.number = number;
        this.isDefault = isDefault;
    }

    public String getNumber() {
        return number;
    }
}
