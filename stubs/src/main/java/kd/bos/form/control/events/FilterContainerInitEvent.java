package kd.bos.form.control.events;

import kd.bos.filter.SchemeFilterView;

/** Stand-in for the platform's FilterContainerInitEvent: the filter panel's init event, holding its scheme filter view. */
public class FilterContainerInitEvent {

    private SchemeFilterView schemeFilterView;

    // host setup: the event of a panel with this scheme filter view
    public FilterContainerInitEvent(SchemeFilterView schemeFilterView) {
        this.schemeFilterView = schemeFilterView;
    }
}
