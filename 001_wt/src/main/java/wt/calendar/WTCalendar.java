package wt.calendar;

import wt.fc.WTObject;
import wt.org.WTPrincipalReference;

/**
 * The stored calendar of one user for one month and one working period (AM = 1 or PM = 2): the
 * CalendarMonth with its working, non-working and delegated days.
 */
public class WTCalendar extends WTObject {

    static final long serialVersionUID = 1L;

    /** Prints the day masks as they change (wt.calendar.verbose). */
    public static final boolean VERBOSE = Boolean.getBoolean("wt.calendar.verbose");

    private WTPrincipalReference owner;
    private int year;
    private int month;
    private int period;
    private CalendarMonth calendarMonth = CalendarMonth.CalendarMonth();

    public WTCalendar() {
    }

    WTCalendar(WTPrincipalReference owner, int year, int month, int period) {
        this.owner = owner;
        this.year = year;
        this.month = month;
        this.period = period;
    }

    public WTPrincipalReference getOwner() {
        return owner;
    }

    public int getYear() {
        return year;
    }

    /** The month, 0 (January) to 11, as in java.util.Calendar. */
    public int getMonth() {
        return month;
    }

    public int getPeriod() {
        return period;
    }

    public CalendarMonth getCalendarMonth() {
        return calendarMonth;
    }
}
