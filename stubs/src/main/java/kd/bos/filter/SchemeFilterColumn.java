package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.filter.CompareType;

/** Stand-in for the platform's SchemeFilterColumn: a filter-scheme column with the compare types it offers. */
public class SchemeFilterColumn extends FilterColumn {

    private List<CompareType> compareTypes;

    // host setup: a column offering these compare types (kept in a list of its own)
    public SchemeFilterColumn(String fieldName, List<CompareType> compareTypes) {
        super(fieldName);
        this.compareTypes = new ArrayList<>(compareTypes);
    }

    // host setup: read the compare types offered
    public List<CompareType> getCompareTypes() {
        return compareTypes;
    }
}
