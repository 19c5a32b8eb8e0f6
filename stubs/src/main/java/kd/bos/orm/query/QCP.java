package kd.bos.orm.query;

/** Stand-in for the platform's QCP: the compare-type names QFilter takes. */
public class QCP {

    public static final String equals = "=";
}
