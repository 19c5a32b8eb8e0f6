package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the platform's SchemeFilterView: the filter-scheme part of a filter panel, its columns. */
public class SchemeFilterView {

    private final List<FilterColumn> filterColumns;

    // host setup: a view with these columns
    public SchemeFilterView(List<FilterColumn> filterColumns) {
        this.filterColumns = new ArrayList<>(filterColumns);
    }

    public List<FilterColumn> getFilterColumns() {
        return filterColumns;
    }
}
