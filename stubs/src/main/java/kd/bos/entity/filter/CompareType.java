package kd.bos.entity.filter;

/** Stand-in for the platform's CompareType: a filter compare type, known by its id. */
public class CompareType {

    private final String id;

    // host setup: a compare type with its id
    public CompareType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
