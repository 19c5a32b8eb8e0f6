/*
 * Limits how wide a date range list queries may use. check scans the QFilters on the given time
 * fields, cuts the start and end timestamps out of each filter's string form, and throws a
 * KDBizException when the span in days exceeds the month limit times 31. filterContainerInit acts
 * on the filter panel instead: it reaches the scheme filter view through reflection and trims each
 * time field's compare types to a fixed list of ids. Both read the limit from
 * getQueryMonthInterval.
 */
package kd.bos.svc.util;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.plugin.support.util.ReflectionUtils;
import kd.bos.exception.KDBizException;
import kd.bos.filter.CommonDateFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.filter.SchemeFilterView;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;

/**
 * 时间查询条件校验工具类。
 *
 */
public class TimeFilterLimitUtils {
    private static Log logger = LogFactory.getLog(TimeFilterLimitUtils.class);

    /**
     * 根据时间字段检查是否有按日期跨度大于3个月的查询条件
     *
     * @param qfilters       会传入QFilter
     * @param timeFieldList 字段识别
     * @return 校验通过返回true；超过3个月时抛出KDBizException.
     */
    public static boolean check(List<QFilter> qfilters, List<String> timeFieldList) {
        // The limit is turned into days as intervalMonth * 31, so 3 months allows at most 93 days.
        int intervalMonth = getQueryMonthInterval();
        boolean checkResult = true;
        if (qfilters == null || qfilters.isEmpty()) {
            return true;
        }
        for (QFilter filter : qfilters) {
            if (!timeFieldList.contains(filter.getProperty())) {
                continue;
            }
            String filterStr = filter.toString();
            List<QFilter.QFilterNest> qfilterNests = filter.getNests(true);
            // Filters with no nested parts are skipped; only filters that have nests are parsed
            // for a start and an end value.
            if (qfilterNests == null || qfilterNests.isEmpty()) {
                continue;
            }
            String startTime = null;
            String endTime = null;
            try {
                // 之前的字符串会把属性字段名截取掉
                filterStr = filterStr.substring(filterStr.indexOf('\'') + 1);
                startTime = filterStr.substring(0, filterStr.indexOf('\''));
                filterStr = filterStr.substring(filterStr.indexOf('\'') + 1);
                filterStr = filterStr.substring(filterStr.indexOf('\'') + 1);
                endTime = filterStr.substring(0, filterStr.indexOf('\''));
                DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                LocalDateTime start = LocalDateTime.parse(startTime, dateTimeFormatter);
                LocalDateTime end = LocalDateTime.parse(endTime, dateTimeFormatter);
                // DAYS.between counts whole days and is negative when end is before start, so a
                // reversed range always passes. With the limit 3, a span of 94 days gives 94 > 93
                // and throws, while 93 days passes.
                long duration = ChronoUnit.DAYS.between(start, end);
                if (duration > intervalMonth * 31) {
                    // 如果有一个时间字段查询时间范围超过3个月，抛出异常
                    checkResult = false;
                    // 时间查询范围不能超过3个月。
                    throw new KDBizException(String.format(
                            ResManager.loadKDString("时间查询范围不能超过%d个月。", "LogOperactionListPlugin_0", "bos-log-formplugin", new Object[0]),
                            getQueryMonthInterval()));
                }
                checkResult = true;
            } catch (KDBizException bizExp) {
                // 不能吞掉抛出的异常，查询时间超出限制需要弹窗给用户友好提示
                throw bizExp;
            } catch (Exception ex) {
                // Any other failure, such as a timestamp not in yyyy-MM-dd HH:mm:ss form or a
                // missing end value, is logged and that filter is skipped; later filters in the
                // list are still examined.
                logger.error(ex);
                continue;
            }
        }
        // The method only ever returns true; an over-limit range always leaves by the exception.
        return checkResult;
    }

    /**
     * 设置时间查询范围，不能超过多少月。
     *
     * @return 月数
     */
    public static int getQueryMonthInterval() {
        return 3;
    }

    /***
     * 移除筛选器中的日期字段时间类型参数
     *
     * @param args
     * @param timeFieldList
     */
    public static void filterContainerInit(FilterContainerInitArgs args, List<String> timeFieldList) {
        try {
            List<FilterColumn> filterColumnList = args.getCommonFilterColumns();
            // Gathers the combo items of every common date filter column into this separate local
            // list.
            List<ComboItem> comboItems = new ArrayList<>(16);
            for (FilterColumn filterColumn : filterColumnList) {
                if (filterColumn instanceof CommonDateFilterColumn) {
                    comboItems.addAll(((CommonDateFilterColumn) filterColumn).getComboItems());
                }
            }
            // 移除日期类型下的“过去三个月”选项
            Iterator<ComboItem> iterator = comboItems.iterator();
            while (iterator.hasNext()) {
                ComboItem comboItem = iterator.next();
                // The condition needs a limit below 3, so with the current value 3 nothing is
                // removed; removal acts only on the local comboItems list.
                if ("24".equals(comboItem.getValue()) && getQueryMonthInterval() < 3) { //小于3才移除过去三个月，其他情况不受影响
                    iterator.remove();
                    break;
                }
            }
            // Compare-type ids that a time field may keep; every other compare type on such a
            // field is removed below.
            List<String> ids = Arrays.asList("13", "11", "10", "61", "63", "92", "24");
            FilterContainerInitEvent event = args.getFilterContainerInitEvent();
            // getDeclaredField finds only fields declared on the event's exact runtime class, not
            // inherited ones; makeAccessible lifts the access check on the private field.
            Field field = event.getClass().getDeclaredField("schemeFilterView");
            ReflectionUtils.makeAccessible(field);
            SchemeFilterView schemeFilterView = (SchemeFilterView) field.get(event);
            List<FilterColumn> filterColumns = schemeFilterView.getFilterColumns();
            //时间字段只保留指定的比较类型
            for (FilterColumn column : filterColumns) {
                if (timeFieldList.contains(column.getFieldName())) {
                    // Every column whose field name is listed is cast to SchemeFilterColumn; a
                    // column of another type raises ClassCastException, which the catch below
                    // handles.
                    SchemeFilterColumn schemeFilterColumn = (SchemeFilterColumn) column;
                    Field compareTypesField = schemeFilterColumn.getClass().getDeclaredField("compareTypes");
                    ReflectionUtils.makeAccessible(compareTypesField);
                    List<CompareType> compareTypes = (List<CompareType>) compareTypesField.get(schemeFilterColumn);
                    // The column's own compareTypes list is edited in place, so the panel holding
                    // the column sees the change; removeIf needs a mutable list.
                    compareTypes.removeIf(temp -> !ids.contains(temp.getId()));
                }
            }
        } catch (Exception e) {
            // Any reflective or cast failure is only logged, and the panel keeps whatever changes
            // were made before it.
            logger.error("移除操作时间过去三个月出异常", e);
        }
    }
}
