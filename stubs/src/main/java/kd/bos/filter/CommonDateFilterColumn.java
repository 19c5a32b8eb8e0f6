package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.ComboItem;

/** Stand-in for the platform's CommonDateFilterColumn: a common date filter with its date-range options. */
public class CommonDateFilterColumn extends FilterColumn {

    private final List<ComboItem> comboItems;

    // host setup: a date column with its options
    public CommonDateFilterColumn(String fieldName, List<ComboItem> comboItems) {
        super(fieldName);
        this.comboItems = new ArrayList<>(comboItems);
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }
}
