package kd.bos.filter;

/** Stand-in for the platform's FilterColumn: a column of a filter panel, for one field. */
public class FilterColumn {

    private final String fieldName;

    // host setup: a column for the field
    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
