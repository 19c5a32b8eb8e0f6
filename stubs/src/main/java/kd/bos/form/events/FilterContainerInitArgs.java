package kd.bos.form.events;

import java.util.List;

import kd.bos.filter.FilterColumn;
import kd.bos.form.control.events.FilterContainerInitEvent;

/** Stand-in for the platform's FilterContainerInitArgs: the filter panel's init event and its common filter columns. */
public class FilterContainerInitArgs {

    private final FilterContainerInitEvent filterContainerInitEvent;
    private final List<FilterColumn> commonFilterColumns;

    // host setup: the args of a filter panel's init
    public FilterContainerInitArgs(FilterContainerInitEvent filterContainerInitEvent, List<FilterColumn> commonFilterColumns) {
        this.filterContainerInitEvent = filterContainerInitEvent;
        this.commonFilterColumns = commonFilterColumns;
    }

    public FilterContainerInitEvent getFilterContainerInitEvent() {
        return filterContainerInitEvent;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }
}
