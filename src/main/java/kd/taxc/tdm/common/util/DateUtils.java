/*
 * Date helpers for tax periods, using the default calendar and time zone. Most methods start from
 * truncCalendar, which zeroes the time of day, and then move to month or quarter bounds.
 * validDateRange combines these to check that a start and an end date cover exactly one month or
 * one quarter. End-of-period values come in two forms: midnight of the last day, or one second
 * before the next period begins.
 */
package kd.taxc.tdm.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具，均按服务器时区
 */
public class DateUtils {

    /**
     * 所属税期是否与缴纳期限一致：month 为整月，其他为整季度，按天比较
     */
    public static boolean validDateRange(String paymentdeadline, Date startDate, Date endDate) {
        if (startDate == null || endDate == null) {
            return false;
        }
        if ("month".equals(paymentdeadline)) {
            // Both ends are measured against the start date's month. So 2024-02-01 to 2024-02-29
            // passes, while 2024-02-01 to 2024-03-31 fails.
            return trunc(startDate).equals(getFirstDateOfMonth(startDate)) && trunc(endDate).equals(getLastDateOfMonth1(startDate));
        }
        // Any deadline other than month is treated as a quarter. The quarter end is truncated back
        // to midnight so it can equal the truncated end date.
        return trunc(startDate).equals(getFirstDateOfSeason(startDate)) && trunc(endDate).equals(trunc(getLastDateOfSeason(startDate)));
    }

    /**
     * 当月第一天零点
     */
    public static Date getFirstDateOfMonth(Date date) {
        Calendar calendar = truncCalendar(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /**
     * 当月最后一天零点
     */
    public static Date getLastDateOfMonth1(Date date) {
        Calendar calendar = truncCalendar(date);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    /**
     * 当月最后一天 23:59:59
     */
    public static Date getLastDateOfMonth(Date date) {
        return new Date(addDay(getLastDateOfMonth1(date), 1).getTime() - 1000);
    }

    /**
     * 当季第一天零点
     */
    public static Date getFirstDateOfSeason(Date date) {
        Calendar calendar = truncCalendar(getFirstDateOfMonth(date));
        // Integer division maps a zero-based month to its quarter's first month, for example May
        // (4) gives 4/3*3 = 3, which is April.
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) / 3 * 3);
        return calendar.getTime();
    }

    /**
     * 当季最后一天 23:59:59
     */
    public static Date getLastDateOfSeason(Date date) {
        Calendar calendar = truncCalendar(getFirstDateOfSeason(date));
        calendar.add(Calendar.MONTH, 3);
        // One second before the next quarter's first midnight, for example 2024-06-30 23:59:59.
        return new Date(calendar.getTimeInMillis() - 1000);
    }

    /**
     * 当天零点
     */
    public static Date trunc(Date date) {
        return truncCalendar(date).getTime();
    }

    public static Date addDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * yyyy-MM-dd 转日期
     */
    public static Date stringToDate(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    /**
     * date 晚于 start，且 end 有值时不晚于 end
     */
    public static boolean isEffectiveDate(Date date, Date start, Date end) {
        // The start instant itself is not effective, because after is strict; a null end means no
        // upper bound.
        return date.after(start) && (end == null || !date.after(end));
    }

    private static Calendar truncCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
