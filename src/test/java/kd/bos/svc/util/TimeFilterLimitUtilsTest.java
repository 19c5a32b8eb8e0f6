/*
 * Tests limits on time filters. check rejects a range over a listed time field that spans more
 * than 93 days. filterContainerInit trims the compare types of listed time fields and leaves other
 * fields alone.
 */
package kd.bos.svc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.filter.CompareType;
import kd.bos.exception.KDBizException;
import kd.bos.filter.CommonDateFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.filter.SchemeFilterView;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import org.junit.jupiter.api.Test;

class TimeFilterLimitUtilsTest {

    /**
     * An unrelated equality filter plus a from-to range joined with and, both bounds at midnight.
     */
    private static List<QFilter> range(String field, String from, String to) {
        return Arrays.asList(new QFilter("opname", "=", "save"),
                new QFilter(field, ">=", from + " 00:00:00").and(new QFilter(field, "<=", to + " 00:00:00")));
    }

    @Test
    void rangesUpTo93DaysPass94DoNot() {
        List<String> timeFields = Arrays.asList("createtime");

        // From 2024-01-01 to 2024-04-03 is 31+29+31+2 = 93 days in the leap year, so it passes;
        // ending on 04-04 makes 94 and throws KDBizException.
        assertTrue(TimeFilterLimitUtils.check(range("createtime", "2024-01-01", "2024-04-03"), timeFields));
        // modifytime is not in timeFields, so a whole-year range passes.
        assertTrue(TimeFilterLimitUtils.check(range("modifytime", "2024-01-01", "2024-12-31"), timeFields));
        assertThrows(KDBizException.class,
                () -> TimeFilterLimitUtils.check(range("createtime", "2024-01-01", "2024-04-04"), timeFields));
    }

    @Test
    void timeFieldsKeepOnlyAllowedCompareTypes() {
        List<CompareType> types = Arrays.asList(new CompareType("13"), new CompareType("67"), new CompareType("24"));
        SchemeFilterColumn createTime = new SchemeFilterColumn("createtime", types);
        SchemeFilterColumn billNo = new SchemeFilterColumn("billno", types);
        SchemeFilterView view = new SchemeFilterView(Arrays.<FilterColumn>asList(createTime, billNo));
        List<FilterColumn> common = Arrays.asList(new CommonDateFilterColumn("createtime",
                Arrays.asList(new ComboItem("24"), new ComboItem("25"))));

        // createtime keeps 13 and 24 in their order and loses 67; billno, not a time field, keeps
        // all three.
        TimeFilterLimitUtils.filterContainerInit(
                new FilterContainerInitArgs(new FilterContainerInitEvent(view), common), Arrays.asList("createtime"));
        assertEquals("13,24", ids(createTime));
        assertEquals("13,67,24", ids(billNo));
    }

    /**
     * Joins the ids in list order, so the assertions also check the order.
     */
    private static String ids(SchemeFilterColumn column) {
        return column.getCompareTypes().stream().map(CompareType::getId).collect(Collectors.joining(","));
    }
}
