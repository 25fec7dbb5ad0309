/*
 * Keeps each user's work calendar in storage and answers working-day, delegation and deadline
 * questions from it. Every edit goes through change(), which looks up or creates the WTCalendar
 * for each day's month and period, applies a DayChange and saves it. Every read goes through
 * month() and calendars(), which query all stored WTCalendar objects and filter them by owner. A
 * day's working status falls back from the user's own mark to the system calendar owner's mark,
 * and then to the weekday. Two in-memory maps record whose calendars each session user edited and
 * which delegates each beneficiary chose.
 */
package wt.calendar;

import java.io.IOException;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.org.WTUser;
import wt.query.QuerySpec;
import wt.services.StandardManager;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.WTProperties;

/**
 * Standard implementation of the CalendarService. Each user's calendar is kept as WTCalendar
 * objects, one per month and working period (AM = 1, PM = 2). A day that a user's calendar marks
 * neither working nor non-working follows the system calendar owner's calendar, then the week:
 * Monday to Friday are working days.
 */
public class StandardCalendarService extends StandardManager implements CalendarService {

    static final long serialVersionUID = 1L;

    /**
     * Periods are bit values, so AM | PM (3) asks for both; periods() turns any value other than 1
     * or 2 into both periods.
     */
    private static final int AM = 1;
    private static final int PM = 2;
    /**
     * A fixed 24 hours in milliseconds (86,400,000). days() steps by one and a half of these and
     * then truncates, so a 23- or 25-hour day still advances by exactly one calendar day.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Maps a beneficiary to the delegates chosen for them, in first-use order and without
     * duplicates. Entries are only ever added, in memory only, through the static synchronized
     * remember() and recent().
     */
    private final Map<WTPrincipalReference, Set<WTPrincipalReference>> recentDelegatees = new HashMap<>();
    /**
     * Maps the current session user to the beneficiaries whose calendars they edited; change()
     * fills it.
     */
    private final Map<WTPrincipalReference, Set<WTPrincipalReference>> recentCalendarUsers = new HashMap<>();

    // ---- editing -------------------------------------------------------------------------

    public CalendarMonth setWorkDays(WTPrincipalReference beneficiary, long from, long to, int workingPeriods) throws WTException {
        // The long range is expanded to every calendar day from the day of from up to to,
        // inclusive; see days().
        return setWorkDays(beneficiary, days(from, to), workingPeriods);
    }

    public CalendarMonth setWorkDays(WTPrincipalReference beneficiary, List<Date> days, int workingPeriods) throws WTException {
        // The non-working mark is cleared before the working mark is set, so the day ends with
        // only the working mark. Each guard skips the call when the state already matches.
        return change(beneficiary, days, workingPeriods, (month, day) -> {
            if (month.isNonWorking(day))
                month.unsetNonWorkingDay(day);
            if (!month.isWorking(day))
                month.setWorkingDay(day);
        });
    }

    public CalendarMonth setNonWorkDays(WTPrincipalReference beneficiary, long from, long to, int workingPeriods) throws WTException {
        return setNonWorkDays(beneficiary, days(from, to), workingPeriods);
    }

    public CalendarMonth setNonWorkDays(WTPrincipalReference beneficiary, List<Date> days, int workingPeriods) throws WTException {
        // Mirrors setWorkDays: the working mark is removed first, so only the non-working mark
        // remains.
        return change(beneficiary, days, workingPeriods, (month, day) -> {
            if (month.isWorking(day))
                month.unsetWorkingDay(day);
            if (!month.isNonWorking(day))
                month.setNonWorkingDay(day);
        });
    }

    public CalendarMonth setDelegatedDays(WTPrincipalReference beneficiary, WTPrincipalReference delegateToPref, long from, long to,
            int workingPeriods) throws WTException {
        return setDelegatedDays(beneficiary, delegateToPref, days(from, to), workingPeriods);
    }

    public CalendarMonth setDelegatedDays(WTPrincipalReference beneficiary, WTPrincipalReference delegateToPref, List<Date> days,
            int workingPeriods) throws WTException {
        // The delegate is recorded before any calendar is touched, so the record stays even if a
        // later save throws.
        remember(recentDelegatees, beneficiary, delegateToPref);
        return change(beneficiary, days, workingPeriods, (month, day) -> month.setDelegatedDay(day, delegateToPref));
    }

    public CalendarMonth setDelegateIndefinitely(WTPrincipalReference beneficiary, WTPrincipalReference delegateToPref, long date,
            int workingPeriods) throws WTException {
        remember(recentDelegatees, beneficiary, delegateToPref);
        // The indefinite delegation is stored only on the month that contains date, once per
        // requested period. indefiniteDelegate() later finds it by scanning all of the owner's
        // months.
        Calendar c = calendar(date);
        CalendarMonth changed = null;
        for (int period : periods(workingPeriods)) {
            WTCalendar cal = month(beneficiary, c.get(Calendar.YEAR), c.get(Calendar.MONTH), period, true);
            // Truncated to midnight, so a lookup at midnight of that same day (days() produces
            // such times) already sees the delegation.
            cal.getCalendarMonth().setDelegateIndefinitelyDate(new Timestamp(startOfDay(date)));
            cal.getCalendarMonth().setDelegateIndefinitelyPRef(delegateToPref);
            changed = save(cal);
        }
        // Returns the CalendarMonth of the last period saved, which is the PM one when both
        // periods were requested.
        return changed;
    }

    public CalendarMonth setDelegateIndefinitely(WTPrincipalReference beneficiary, WTPrincipalReference delegateToPref, Date date,
            int workingPeriods) throws WTException {
        return setDelegateIndefinitely(beneficiary, delegateToPref, date.getTime(), workingPeriods);
    }

    public CalendarMonth clearDays(WTPrincipalReference beneficiary, long from, long to, boolean reCreateDelegateesIndefinitely,
            int workingPeriods) throws WTException {
        return clearDays(beneficiary, days(from, to), reCreateDelegateesIndefinitely, false, workingPeriods);
    }

    public CalendarMonth clearDays(WTPrincipalReference beneficiary, Date day, boolean reCreateDelegateesIndefinitely,
            boolean a_StopedProcessDelegation, int workingPeriods) throws WTException {
        List<Date> days = new ArrayList<>();
        days.add(day);
        return clearDays(beneficiary, days, reCreateDelegateesIndefinitely, a_StopedProcessDelegation, workingPeriods);
    }

    /**
     * Clears the days of any working, non-working or delegated state. Without
     * reCreateDelegateesIndefinitely an indefinite delegation starting in a cleared month ends too.
     */
    public CalendarMonth clearDays(WTPrincipalReference beneficiary, List<Date> days, boolean reCreateDelegateesIndefinitely,
            boolean a_StopedProcessDelegation, int workingPeriods) throws WTException {
        // Each day's own delegate entry is removed. With reCreateDelegateesIndefinitely false, the
        // indefinite delegation fields of every month touched are cleared too, whatever their
        // start date.
        return change(beneficiary, days, workingPeriods, (month, day) -> {
            if (month.isWorking(day))
                month.unsetWorkingDay(day);
            if (month.isNonWorking(day))
                month.unsetNonWorkingDay(day);
            month.setDelegatedDay(day, null);
            if (!reCreateDelegateesIndefinitely) {
                month.setDelegateIndefinitelyDate(null);
                month.setDelegateIndefinitelyPRef(null);
            }
        });
    }

    /** Clears every stored day of the beneficiary from the given date on. */
    public void clearAlldays(WTPrincipalReference p_beneficarr, boolean reCreateDelegateesIndefinitely, boolean a_StopedProcessDelegation,
            java.util.Date a_From, int i_AM_PM) throws WTException {
        // Starts at a_From, so at least the day of a_From is cleared even when no stored month
        // lies after it.
        long last = a_From.getTime();
        for (WTCalendar cal : calendars(p_beneficarr))
            last = Math.max(last, endOfMonth(cal));
        clearDays(p_beneficarr, days(a_From.getTime(), last), reCreateDelegateesIndefinitely, a_StopedProcessDelegation, i_AM_PM);
    }

    // ---- reading -------------------------------------------------------------------------

    public CalendarMonth getCalendarMonth(WTPrincipalReference beneficiary, int year, int month, int iFlag) throws WTException {
        // Any iFlag other than PM reads the AM calendar. When no month is stored, an empty
        // CalendarMonth is returned and nothing is saved.
        WTCalendar cal = month(beneficiary, year, month, iFlag == PM ? PM : AM, false);
        return cal == null ? CalendarMonth.CalendarMonth() : cal.getCalendarMonth();
    }

    public WTUser getDelegate(WTUser beneficiary, long from, long to) throws WTException {
        WTPrincipalReference delegate = getDelegate(WTPrincipalReference.newWTPrincipalReference(beneficiary), from, to);
        // Null when no day of the range yielded a delegate.
        return delegate == null ? null : (WTUser)delegate.getPrincipal();
    }

    public WTPrincipalReference getDelegate(WTPrincipalReference beneficiary, long from, long to) throws WTException {
        return getDelegate(beneficiary, from, to, AM | PM);
    }

    /** The first delegate found for a day of the range, a day's own delegation before an indefinite one. */
    public WTPrincipalReference getDelegate(WTPrincipalReference p_Beneficiary, long a_FullDate, long till_Date, int i_AM_PM) throws WTException {
        // Days are searched in order, with AM before PM within a day. The first delegate found
        // ends the search, so later days are never consulted.
        for (Date day : days(a_FullDate, till_Date)) {
            Calendar c = calendar(day.getTime());
            for (int period : periods(i_AM_PM)) {
                WTCalendar cal = month(p_Beneficiary, c.get(Calendar.YEAR), c.get(Calendar.MONTH), period, false);
                WTPrincipalReference delegate = cal == null ? null : cal.getCalendarMonth().getDelegate(c.get(Calendar.DAY_OF_MONTH));
                // An indefinite delegation counts only when the day has no delegate of its own,
                // and only if it began on or before this day's midnight.
                if (delegate == null)
                    delegate = indefiniteDelegate(p_Beneficiary, day.getTime(), period);
                if (delegate != null)
                    return delegate;
            }
        }
        return null;
    }

    public boolean checkIndefiniteDelegate(WTPrincipalReference beneficaryOrDelegate, long from, long to, int iFlag) throws WTException {
        // Becomes true as soon as one requested period of one day in the range falls on or after
        // the start of an indefinite delegation held by the given principal.
        for (Date day : days(from, to))
            for (int period : periods(iFlag))
                if (indefiniteDelegate(beneficaryOrDelegate, day.getTime(), period) != null)
                    return true;
        return false;
    }

    public int calculateWorkingDays(WTPrincipal beneficiaryOrDelegate, long from, long to) throws WTException {
        return calculateWorkingDays(ref(beneficiaryOrDelegate), from, to, AM | PM);
    }

    public int calculateWorkingDays(WTPrincipalReference beneficiaryOrDelegate, long from, long to) throws WTException {
        return calculateWorkingDays(beneficiaryOrDelegate, from, to, AM | PM);
    }

    public int calculateWorkingDays(WTPrincipal beneficiaryOrDelegate, long from, long to, int iFlag) throws WTException {
        return calculateWorkingDays(ref(beneficiaryOrDelegate), from, to, iFlag);
    }

    /** Days of the range on which one of the iFlag periods is working. */
    public int calculateWorkingDays(WTPrincipalReference beneficiaryOrDelegate, long from, long to, int iFlag) throws WTException {
        // A day is counted once if at least one requested period is working. Under the weekday
        // fallback, a Monday-to-Friday range gives 5 here and 10 from calculateWorkingPeriods with
        // AM | PM.
        int count = 0;
        for (Date day : days(from, to))
            if (workingPeriods(beneficiaryOrDelegate, day.getTime(), iFlag) > 0)
                count++;
        return count;
    }

    public int calculateWorkingPeriods(WTPrincipal beneficiaryOrDelegate, long from, long to) throws WTException {
        return calculateWorkingPeriods(ref(beneficiaryOrDelegate), from, to, AM | PM);
    }

    public int calculateWorkingPeriods(WTPrincipalReference beneficiaryOrDelegate, long from, long to) throws WTException {
        return calculateWorkingPeriods(beneficiaryOrDelegate, from, to, AM | PM);
    }

    public int calculateWorkingPeriods(WTPrincipal beneficiaryOrDelegate, long from, long to, int iFlag) throws WTException {
        return calculateWorkingPeriods(ref(beneficiaryOrDelegate), from, to, iFlag);
    }

    public int calculateWorkingPeriods(WTPrincipalReference beneficiaryOrDelegate, long from, long to, int iFlag) throws WTException {
        int count = 0;
        // Adds up to two per day: one for each requested period that is working.
        for (Date day : days(from, to))
            count += workingPeriods(beneficiaryOrDelegate, day.getTime(), iFlag);
        return count;
    }

    public Timestamp calculateDeadline(WTPrincipal beneficiaryOrDelegate, long start, long workingDays) throws WTException {
        return calculateDeadline(ref(beneficiaryOrDelegate), start, workingDays, AM | PM);
    }

    public Timestamp calculateDeadline(WTPrincipalReference beneficiaryOrDelegate, long start, long workingDays) throws WTException {
        return calculateDeadline(beneficiaryOrDelegate, start, workingDays, AM | PM);
    }

    public Timestamp calculateDeadline(WTPrincipal beneficiaryOrDelegate, long start, int workingDays) throws WTException {
        return calculateDeadline(ref(beneficiaryOrDelegate), start, (long)workingDays, AM | PM);
    }

    public Timestamp calculateDeadline(WTPrincipalReference beneficiaryOrDelegate, long start, int workingDays) throws WTException {
        return calculateDeadline(beneficiaryOrDelegate, start, (long)workingDays, AM | PM);
    }

    public Timestamp calculateDeadline(WTPrincipal beneficiaryOrDelegate, long from, long workingDays, int iFlag) throws WTException {
        return calculateDeadline(ref(beneficiaryOrDelegate), from, workingDays, iFlag);
    }

    public Timestamp calculateDeadline(WTPrincipal beneficiaryOrDelegate, long from, int workingDays, int iFlag) throws WTException {
        return calculateDeadline(ref(beneficiaryOrDelegate), from, (long)workingDays, iFlag);
    }

    public Timestamp calculateDeadline(WTPrincipalReference beneficaryOrDelegate, long from, int workingDays, int iFlag) throws WTException {
        return calculateDeadline(beneficaryOrDelegate, from, (long)workingDays, iFlag);
    }

    /**
     * The time of day of the start, on the day by which the given number of working days after the
     * start day have passed; null when no working day comes within ten years.
     */
    public Timestamp calculateDeadline(WTPrincipalReference beneficiaryOrDelegate, long from, long workingDays, int iFlag) throws WTException {
        // Counting starts with the day after from, so from's own day never counts. With
        // workingDays zero or negative the loop is skipped and from itself is returned.
        long day = from;
        for (long left = workingDays, tries = 0; left > 0; tries++) {
            // After 3661 steps without enough working days, roughly ten years, the search gives
            // up.
            if (tries > 3660)
                return null;
            // Adds 24 hours per step, so the result keeps from's time of day. For example, from
            // Friday 10:00 with one working day and only the weekday rule, Saturday and Sunday are
            // skipped and Monday 10:00 is returned.
            day += DAY;
            if (workingPeriods(beneficiaryOrDelegate, day, iFlag) > 0)
                left--;
        }
        return new Timestamp(day);
    }

    // ---- users -----------------------------------------------------------------------------

    /** The user named by wt.calendar.systemCalendarOwner (default Administrator), or null. */
    public WTPrincipalReference getSystemCalendarOwner() throws WTException {
        String name;
        try {
            // The property is read on every call, and workingPeriods() calls this method once for
            // each day it checks.
            name = WTProperties.getLocalProperties().getProperty("wt.calendar.systemCalendarOwner", "Administrator");
        } catch (IOException e) {
            throw new WTException(e);
        }
        // Each call loads every WTUser and compares getName exactly. It returns null when none
        // matches, and then workingPeriods() skips the system calendar.
        for (WTUser user : users())
            if (name.equals(user.getName()))
                return WTPrincipalReference.newWTPrincipalReference(user);
        return null;
    }

    public WTCollection findUsers(String subString) throws WTException {
        return findUsers(subString, getAllDirectoryServiceNames());
    }

    /** Users whose name or full name contains the text, ignoring case. */
    public WTCollection findUsers(String subString, String[] directoryNames) throws WTException {
        // An empty subString matches every user. Both sides are lower-cased with the default
        // locale.
        String text = subString.toLowerCase();
        WTCollection found = new WTArrayList();
        for (WTUser user : users()) {
            String fullName = user.getFullName();
            // A user with no full name is matched on the login name alone.
            if (user.getName().toLowerCase().contains(text) || fullName != null && fullName.toLowerCase().contains(text))
                found.add(user);
        }
        return found;
    }

    /** The one directory of the stand-in's users: wt.org.directoryServiceName (default Internal). */
    public String[] getAllDirectoryServiceNames() throws WTException {
        try {
            // Returns a one-element array holding the configured name.
            return new String[] { WTProperties.getLocalProperties().getProperty("wt.org.directoryServiceName", "Internal") };
        } catch (IOException e) {
            throw new WTException(e);
        }
    }

    public WTCollection getMostRecentUsedDelegatee(WTPrincipalReference owner) throws WTException {
        // Returns principals in the order they were first delegated to; the collection is empty
        // when nothing is recorded for the owner.
        return recent(recentDelegatees, owner);
    }

    public WTCollection getMostRecentUsedCalendarUser(WTPrincipalReference owner) throws WTException {
        return recent(recentCalendarUsers, owner);
    }

    // ---- internals -------------------------------------------------------------------------

    private interface DayChange {
        /**
         * Lets the per-day edits throw the veto exception, which change() wraps in a WTException.
         */
        void apply(CalendarMonth month, int day) throws WTPropertyVetoException;
    }

    /** Applies the change to each day in each period; returns the last month changed. */
    private CalendarMonth change(WTPrincipalReference beneficiary, List<Date> days, int workingPeriods, DayChange dayChange) throws WTException {
        // Records the session user as having used the beneficiary's calendar. If currentUser()
        // throws, the edit still goes ahead without a record.
        try {
            remember(recentCalendarUsers, currentUser(), beneficiary);
        } catch (WTException e) {
            // no session user: nothing to remember
        }
        CalendarMonth changed = null;
        for (Date day : days) {
            Calendar c = calendar(day.getTime());
            for (int period : periods(workingPeriods)) {
                WTCalendar cal = month(beneficiary, c.get(Calendar.YEAR), c.get(Calendar.MONTH), period, true);
                try {
                    dayChange.apply(cal.getCalendarMonth(), c.get(Calendar.DAY_OF_MONTH));
                } catch (WTPropertyVetoException e) {
                    throw new WTException(e);
                }
                // Only the last saved month is kept; the result is null when days is empty.
                changed = save(cal);
            }
        }
        return changed;
    }

    private CalendarMonth save(WTCalendar cal) throws WTException {
        // A WTCalendar just built by month(..., true) is not yet persistent and is saved; an
        // existing one is modified. The stored object's month is returned.
        return ((WTCalendar)(PersistenceHelper.isPersistent(cal) ? PersistenceHelper.manager.modify(cal) : PersistenceHelper.manager.save(cal)))
                .getCalendarMonth();
    }

    private List<WTCalendar> calendars(WTPrincipalReference owner) throws WTException {
        List<WTCalendar> found = new ArrayList<>();
        // Every stored WTCalendar is queried and the owner filter is applied in memory. The order
        // is that of the query result.
        QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(WTCalendar.class));
        while (qr.hasMoreElements()) {
            WTCalendar cal = (WTCalendar)qr.nextElement();
            if (owner.equals(cal.getOwner()))
                found.add(cal);
        }
        return found;
    }

    private WTCalendar month(WTPrincipalReference owner, int year, int month, int period, boolean create) throws WTException {
        // The first stored calendar matching year, month (0 to 11) and period wins. With create, a
        // new calendar is returned unsaved, and only save() persists it.
        for (WTCalendar cal : calendars(owner))
            if (cal.getYear() == year && cal.getMonth() == month && cal.getPeriod() == period)
                return cal;
        return create ? new WTCalendar(owner, year, month, period) : null;
    }

    private WTPrincipalReference indefiniteDelegate(WTPrincipalReference owner, long date, int period) throws WTException {
        // Any of the owner's months of the given period can hold the delegation. The first one in
        // query order whose start is at or before date decides the result.
        for (WTCalendar cal : calendars(owner)) {
            Timestamp start = cal.getCalendarMonth().getDelegateIndefinitelyDate();
            if (cal.getPeriod() == period && start != null && start.getTime() <= date)
                return cal.getCalendarMonth().getDelegateIndefinitelyPRef();
        }
        return null;
    }

    /** How many of the iFlag periods of the day are working for the user. */
    private int workingPeriods(WTPrincipalReference user, long date, int iFlag) throws WTException {
        Calendar c = calendar(date);
        // Looked up once per day, not once per period.
        WTPrincipalReference system = getSystemCalendarOwner();
        int count = 0;
        for (int period : periods(iFlag)) {
            Boolean working = marked(user, c, period);
            // The system owner's marks are skipped when the user is that owner, since the user's
            // own marks were just read.
            if (working == null && system != null && !system.equals(user))
                working = marked(system, c, period);
            // An unmarked day falls back to the week: Saturday and Sunday are non-working and
            // every other day is working, in the default time zone of calendar().
            if (working == null)
                working = c.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY;
            if (working)
                count++;
        }
        return count;
    }

    private Boolean marked(WTPrincipalReference user, Calendar c, int period) throws WTException {
        WTCalendar cal = month(user, c.get(Calendar.YEAR), c.get(Calendar.MONTH), period, false);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Null means the day is unmarked in this period, either because no month is stored or
        // because the day is neither working nor non-working; the caller then falls back.
        if (cal == null || !cal.getCalendarMonth().isWorking(day) && !cal.getCalendarMonth().isNonWorking(day))
            return null;
        return cal.getCalendarMonth().isWorking(day);
    }

    private static int[] periods(int workingPeriods) {
        // For example, 1 gives {AM}, 2 gives {PM}, and 3, 0 or any other value gives {AM, PM}.
        return workingPeriods == AM ? new int[] { AM } : workingPeriods == PM ? new int[] { PM } : new int[] { AM, PM };
    }

    private static List<Date> days(long from, long to) {
        List<Date> days = new ArrayList<>();
        // The range includes the day of from even when from is past midnight, and ends with the
        // last midnight not after to; if to is before that first midnight, the list is empty.
        // Adding 36 hours and truncating lands on the next midnight even on 23- or 25-hour days.
        for (long day = startOfDay(from); day <= to; day = startOfDay(day + DAY + DAY / 2))
            days.add(new Date(day));
        return days;
    }

    private static Calendar calendar(long date) {
        // Uses the default time zone and locale for every day and week computation in this class.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        return c;
    }

    private static long startOfDay(long date) {
        Calendar c = calendar(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static long endOfMonth(WTCalendar cal) {
        Calendar c = Calendar.getInstance();
        // clear() resets every field, so the set gives exactly midnight on the first of the month.
        // One month later minus 1 ms is the month's last millisecond; for example, month 1
        // (February) ends just before March 1.
        c.clear();
        c.set(cal.getYear(), cal.getMonth(), 1);
        c.add(Calendar.MONTH, 1);
        return c.getTimeInMillis() - 1;
    }

    private static WTPrincipalReference ref(WTPrincipal principal) throws WTException {
        return WTPrincipalReference.newWTPrincipalReference(principal);
    }

    private static WTPrincipalReference currentUser() throws WTException {
        // Throws WTException when the session has no principal, which change() catches.
        return WTPrincipalReference.newWTPrincipalReference(wt.session.SessionHelper.manager.getPrincipal());
    }

    private static List<WTUser> users() throws WTException {
        List<WTUser> users = new ArrayList<>();
        // Loads every WTUser on each call; both getSystemCalendarOwner and findUsers rely on it.
        QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(WTUser.class));
        while (qr.hasMoreElements())
            users.add((WTUser)qr.nextElement());
        return users;
    }

    /**
     * Being static synchronized, remember() and recent() share one lock, the class object, for
     * both maps.
     */
    private static synchronized void remember(Map<WTPrincipalReference, Set<WTPrincipalReference>> recent, WTPrincipalReference owner,
            WTPrincipalReference used) {
        // A null owner or used value is ignored. The LinkedHashSet drops repeats and keeps
        // first-use order.
        if (owner != null && used != null)
            recent.computeIfAbsent(owner, o -> new LinkedHashSet<>()).add(used);
    }

    private static synchronized WTCollection recent(Map<WTPrincipalReference, Set<WTPrincipalReference>> recent, WTPrincipalReference owner) {
        WTCollection found = new WTArrayList();
        Set<WTPrincipalReference> used = recent.get(owner);
        // Resolves each stored reference to its principal; an owner with no record gives an empty
        // collection.
        if (used != null)
            for (WTPrincipalReference ref : used)
                found.add(ref.getPrincipal());
        return found;
    }
}
