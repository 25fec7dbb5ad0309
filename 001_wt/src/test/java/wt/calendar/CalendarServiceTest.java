/*
 * Checks how a user's calendar overrides change working-day counts, working periods and deadlines
 * over one week that starts on a Monday at 9:00.
 */
package wt.calendar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

import wt.fc.PersistenceHelper;
import wt.org.WTPrincipalReference;
import wt.org.WTUser;

/** A user's non-working and working days change the working-day count and the deadline. */
class CalendarServiceTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    void userDaysOverrideTheWeek() throws Exception {
        WTUser user = (WTUser) PersistenceHelper.manager.save(WTUser.newWTUser("calendarTestUser"));
        WTPrincipalReference ref = WTPrincipalReference.newWTPrincipalReference(user);
        Calendar c = Calendar.getInstance();
        // clear drops every field of the current time, including seconds and milliseconds, so
        // monday is exactly 9:00.
        c.clear();
        c.set(2026, Calendar.MARCH, 2, 9, 0); // a Monday
        long monday = c.getTimeInMillis();

        // From Monday to the following Sunday, the default week gives 5 working days.
        assertEquals(5, CalendarHelper.service.calculateWorkingDays(ref, monday, monday + 6 * DAY));
        CalendarHelper.service.setNonWorkDays(ref, monday + 2 * DAY, monday + 2 * DAY, 3);
        CalendarHelper.service.setWorkDays(ref, monday + 5 * DAY, monday + 5 * DAY, 1);
        // Offset 2 is Wednesday, made non-working, and offset 5 is Saturday, made working, so the
        // count stays at 5 − 1 + 1 = 5.
        assertEquals(5, CalendarHelper.service.calculateWorkingDays(ref, monday, monday + 6 * DAY));
        assertEquals(9, CalendarHelper.service.calculateWorkingPeriods(ref, monday, monday + 6 * DAY));
        // Tuesday, then Thursday (Wednesday is off)
        assertEquals(monday + 3 * DAY, CalendarHelper.service.calculateDeadline(ref, monday, 2).getTime());
        assertEquals(true, CalendarHelper.service.getCalendarMonth(ref, 2026, Calendar.MARCH, 1).isNonWorking(4));
    }
}
