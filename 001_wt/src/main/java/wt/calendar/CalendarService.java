package wt.calendar;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;

import wt.fc.collections.WTCollection;
import wt.method.RemoteInterface;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.org.WTUser;
import wt.util.WTException;

/**
 * The CalendarService allows for calculating date relation business logics e.g.
 * workdays, non-workdays, delegation.
 */
@RemoteInterface
public interface CalendarService {
    /**
     * Set specified days as working days for the specified month beneficiary
     * user.
     *
     * @param beneficiary
     *            the user whose calendar to edit.
     * @param from
     *            the day from the specified year/month (inclusive, getTime
     *            between 0 and 24).
     * @param to
     *            the day from the specified year/month (inclusive, getTime
     *            between from and 24).
     * @param workingPeriods
     *            a bit iFlag to set the working periods, e.g. AM = 1, PM = 2 or
     *            AMPM =3. To clear working periods use 0.
     * @return the CalendarMonth object changed.
     * @exception WTException
     *                for errors.
     */
    CalendarMonth setWorkDays(WTPrincipalReference beneficiary, long from, long to, int workingPeriods) throws WTException;

    /**
     * Set specified days as none working days for the specified month
     * beneficiary user.
     *
     * @param beneficiary
     *            the user whose calendar to edit.
     * @param from
     *            the day from the specified year/month (inclusive, getTime
     *            between 0 and 24).
     * @param to
     *            the day from the specified year/month (inclusive, getTime
     *            between from and 24).
     * @param workingPeriods
     *            a bit iFlag to set the working periods, e.g. AM = 1, PM = 2 or
     *            AMPM =3. To clear working periods use 0.
     * @return the CalendarMonth object changed.
     * @exception WTException
     *                for errors.
     */
    CalendarMonth setNonWorkDays(WTPrincipalReference beneficiary, long from, long to, int workingPeriods) throws WTException;

    /**
     * Delegates the specified days.
     *
     * @param beneficiary
     *            the user whose calendar to edit.
     * @param delegateToPref
     *            the delegate to
     * @param from
     *            the day from the specified year/month (inclusive, getTime
     *            between 0 and 24).
     * @param to
     *            the day from the specified year/month (inclusive, getTime
     *            between from and 24).
     * @param workingPeriods
     *            a bit iFlag to set the working periods, e.g. AM = 1, PM = 2 or
     *            AMPM =3. To clear working periods use 0.
     * @return the CalendarMonth object changed.
     * @exception WTException
     *                for errors.
     */
    CalendarMonth setDelegatedDays(WTPrincipalReference beneficiary, WTPrincipalReference delegateToPref, long from, long to, int workingPeriods)
            throws WTException;

    /**
     * Sets the delegation indefinitely.
     *
     * @param beneficiary
     *            the user whose calendar to edit.
     * @param delegateToPref
     *            the delegatee - set to have it indefinitely
     * @param date
     *            the day from the the delegation is starting (inclusive)
     * @param workingPeriods
     *            the working periods.
     * @return the CalendarMonth object changed.
     * @exception WTException
     *                for errors.
     */
    CalendarMonth setDelegateIndefinitely(WTPrincipalReference beneficiary, WTPrincipalReference delegateToPref, long date, int workingPeriods) throws WTException;

    /**
     * Clears all days between (and inclusive) the specified dates from any
     * working, non-working, or delegation.
     *
     * @param beneficiary
     *            the user whose calendar to edit.
     * @param from
     *            the day from the specified year/month (inclusive, getTime
     *            between 0 and 24).
     * @param to
     *            the day from the specified year/month (inclusive, getTime
     *            between from and 24).
     * @param reCreateDelegateesIndefinitely
     *            if true recreates any any indefinitely delegations
     * @param workingPeriods
     *            the working periods.
     * @return the CalendarMonth object changed.
     * @exception WTException
     *                for errors.
     */
    CalendarMonth clearDays(WTPrincipalReference beneficiary, long from, long to, boolean reCreateDelegateesIndefinitely, int workingPeriods) throws WTException;

    /**
     * The returned month's masks index days 1 to 31; see CalendarMonth.
     */
    CalendarMonth getCalendarMonth(WTPrincipalReference beneficiary, int year, int month, int iFlag) throws WTException;

    /**
     * Calculates a timestamp given the provided parameters.
     *
     * @param beneficiaryOrDelegate
     *            the user whose calendar or delegated calendar must be checked
     * @param start
     *            the timestamp from which to start searching
     * @param workingDays
     *            specifying the return timestmap value
     * @return a timestamp representing the required timestamp, or null
     * @exception WTException
     *                for errors.
     */
    Timestamp calculateDeadline(WTPrincipal beneficiaryOrDelegate, long start, long workingDays) throws WTException;

    /**
     * Reference form of the overload above. Because both forms exist, a bare null first argument
     * is ambiguous and needs a cast.
     */
    Timestamp calculateDeadline(WTPrincipalReference beneficiaryOrDelegate, long start, long workingDays) throws WTException;

    /**
     * An int workingDays argument binds here and a long one binds to the forms above. Removing
     * either overload changes which method existing calls reach.
     */
    Timestamp calculateDeadline(WTPrincipal beneficiaryOrDelegate, long start, int workingDays) throws WTException;

    /**
     * The int and reference form; the same null-cast rule applies to the first argument.
     */
    Timestamp calculateDeadline(WTPrincipalReference beneficiaryOrDelegate, long start, int workingDays) throws WTException;

    /**
     * Calculates the number of working days in the given range.
     *
     * @param beneficiaryOrDelegate
     *            the user whose calendar or delegated calendar must be checked
     * @param from
     *            the timestamp from which to start searching
     * @param to
     *            the end timestamp, inclusive
     * @return the number of working days
     * @exception WTException
     *                for errors.
     */
    int calculateWorkingDays(WTPrincipal beneficiaryOrDelegate, long from, long to) throws WTException;

    /**
     * Reference form of calculateWorkingDays; a null first argument needs a cast.
     */
    int calculateWorkingDays(WTPrincipalReference beneficiaryOrDelegate, long from, long to) throws WTException;

    /**
     * Returns the delegate of the beneficiary in the given range.
     *
     * @param beneficiary
     *            the user who's delegatee should be found
     * @param from
     *            the timestamp from which to start searching
     * @param to
     *            the end timestamp, inclusive
     * @return the delegate, or null if there isn't any delegate
     * @exception WTException
     *                for errors.
     */
    WTUser getDelegate(WTUser beneficiary, long from, long to) throws WTException;

    /**
     * Returns a reference where the WTUser form returns a WTUser. This form differs in arity from
     * the four-argument getDelegate with a working period.
     */
    WTPrincipalReference getDelegate(WTPrincipalReference beneficiary, long from, long to) throws WTException;

    /**
     * Determines how many working periods the beneficary user has.
     *
     * @param beneficiaryOrDelegate
     *            the beneficiary or delegate to user from which the delegation
     *            occurs.
     * @param from
     *            the timestamp from which to start searching
     * @param to
     *            the end timestamp, inclusive
     * @return the number of working periods.
     * @exception WTException
     *                for errors.
     */
    int calculateWorkingPeriods(WTPrincipal beneficiaryOrDelegate, long from, long to) throws WTException;

    /**
     * Reference form; a null first argument needs a cast.
     */
    int calculateWorkingPeriods(WTPrincipalReference beneficiaryOrDelegate, long from, long to) throws WTException;

    /**
     * Queries the working day values on the specified date range.
     *
     * @param beneficiaryOrDelegate
     *            the beneficiary or delegate to user from which the delegation
     *            occurs.
     * @param from
     *            the timestamp from which to start searching
     * @param to
     *            the end timestamp, inclusive
     * @param iFlag
     *            the int iFlag of the working days whose number must be
     *            returned.
     * @return the value corresponding to the required iFlag value, or 0.
     * @exception WTException
     *                for errors.
     */
    int calculateWorkingDays(WTPrincipal beneficiaryOrDelegate, long from, long to, int iFlag) throws WTException;

    /**
     * The iFlag forms add a fourth argument to the three-argument forms above.
     */
    int calculateWorkingDays(WTPrincipalReference beneficiaryOrDelegate, long from, long to, int iFlag) throws WTException;

    int calculateWorkingPeriods(WTPrincipal beneficiaryOrDelegate, long from, long to, int iFlag) throws WTException;

    int calculateWorkingPeriods(WTPrincipalReference beneficiaryOrDelegate, long from, long to, int iFlag) throws WTException;

    /**
     * With iFlag present, the long and int workingDays forms again resolve by the argument's type.
     */
    Timestamp calculateDeadline(WTPrincipal beneficiaryOrDelegate, long from, long workingDays, int iFlag) throws WTException;

    Timestamp calculateDeadline(WTPrincipalReference beneficiaryOrDelegate, long from, long workingDays, int iFlag) throws WTException;

    Timestamp calculateDeadline(WTPrincipal beneficiaryOrDelegate, long from, int workingDays, int iFlag) throws WTException;

    /**
     * The int, reference and iFlag form; a null first argument needs a cast.
     */
    Timestamp calculateDeadline(WTPrincipalReference beneficaryOrDelegate, long from, int workingDays, int iFlag) throws WTException;

    /**
     * Returns true if a indefinite delegate is found for the beneficiary user.
     *
     * @param beneficaryOrDelegate
     *            the beneficiary or delegate user from which the delegation
     *            occurs.
     * @param from
     *            the start of the range.
     * @param to
     *            the end of the range.
     * @param iFlag
     *            the working periods.
     * @return true if the delegation found. false otherwise.
     * @exception WTException
     *                for errors.
     */
    boolean checkIndefiniteDelegate(WTPrincipalReference beneficaryOrDelegate, long from, long to, int iFlag) throws WTException;

    /**
     * Delegates the specified days.
     *
     * @param beneficiary
     *            the user whose calendar to edit.
     * @param delegateToPref
     *            the delegate
     * @param days
     *            the days to delegate.
     * @param workingPeriods
     *            a bit iFlag to set the working periods, e.g. AM = 1, PM = 2 or
     *            AMPM =3. To clear working periods use 0.
     * @return the CalendarMonth object changed.
     * @exception WTException
     *                for errors.
     */
    CalendarMonth setDelegatedDays(WTPrincipalReference beneficiary, WTPrincipalReference delegateToPref, List<Date> days, int workingPeriods)
            throws WTException;

    /**
     * Clears the specified days from any working, non-working, or delegation.
     *
     * @param beneficiary
     *            the user whose calendar to edit.
     * @param days
     *            the days to clear.
     * @param reCreateDelegateesIndefinitely
     *            if TRUE recreates any any indefinitely delegations
     * @param a_StopedProcessDelegation
     *            if TRUE stops delegating days
     * @param workingPeriods
     *            the working periods.
     * @return the CalendarMonth object changed.
     * @exception WTException
     *                for errors.
     */
    CalendarMonth clearDays(WTPrincipalReference beneficiary, List<Date> days, boolean reCreateDelegateesIndefinitely,
            boolean a_StopedProcessDelegation, int workingPeriods) throws WTException;

    /**
     * Takes one java.sql.Date where the overload above takes a list.
     */
    CalendarMonth clearDays(WTPrincipalReference beneficiary, Date day, boolean reCreateDelegateesIndefinitely,
            boolean a_StopedProcessDelegation, int workingPeriods) throws WTException;

    /**
     * List elements are java.sql.Date, as imported, not java.util.Date. workingPeriods is a bit
     * set as documented above: 3 is AM 1 OR'd with PM 2, and 0 clears.
     */
    CalendarMonth setWorkDays(WTPrincipalReference beneficiary, List<Date> days, int workingPeriods) throws WTException;

    /**
     * Elements are java.sql.Date, the same as in setWorkDays.
     */
    CalendarMonth setNonWorkDays(WTPrincipalReference beneficiary, List<Date> days, int workingPeriods) throws WTException;

    /**
     * Takes a java.sql.Date where the earlier form takes a long; a date argument of type
     * java.util.Date does not match this overload.
     */
    CalendarMonth setDelegateIndefinitely(WTPrincipalReference beneficiary, WTPrincipalReference delegateToPref, Date date,
            int workingPeriods) throws WTException;

    /**
     * Returns the owner of the system calendar.
     *
     * @exception WTException
     *                for errors.
     */
    WTPrincipalReference getSystemCalendarOwner() throws WTException;

    /**
     * Return friendly names for the principals whose display name contains the
     * specified string.
     *
     * @param subString
     *            the searching string.
     * @return a collection of PrincipalObjects.
     * @exception WTException
     *                for errors.
     */
    WTCollection findUsers(String subString) throws WTException;

    /**
     * Return a collection of most recent users that were used to delegate a
     * given principal's calendar days.
     *
     * @param owner
     *            the principal whose calendar days were delegated to others.
     * @return a collection of WTUsers.
     * @exception WTException
     *                for errors.
     */
    WTCollection getMostRecentUsedDelegatee(WTPrincipalReference owner) throws WTException;

    /**
     * Return a collection of most recent users that were used to modify a given
     * principal's calendar working, non working or delegated days.
     *
     * @param owner
     *            the principal whose calendar days were modified by others.
     * @return a collection of WTUsers.
     * @exception WTException
     *                for errors.
     */
    WTCollection getMostRecentUsedCalendarUser(WTPrincipalReference owner) throws WTException;

    /**
     * Gets the actual delegate for the specified dates and period of working
     * time.
     *
     * @param p_Beneficiary
     *            the beneficiary of the delegation.
     * @param a_FullDate
     *            the start date.
     * @param till_Date
     *            the end date.
     * @param i_AM_PM
     *            the working period.
     * @return PrincipalReference for the delegate found, null if no delegate is
     *         found.
     * @exception WTException
     *                for errors.
     */
    WTPrincipalReference getDelegate(WTPrincipalReference p_Beneficiary, long a_FullDate, long till_Date, int i_AM_PM) throws WTException;

    /**
     * Return a string arrary containing directory service names.
     *
     * @return an array of string.
     * @exception WTException
     *                for errors.
     */
    String[] getAllDirectoryServiceNames() throws WTException;

    /**
     * Return friendly names for the principals whose display name contains the
     * specified string in specified directory service
     *
     * @param subString
     *            the searching string.
     * @param directoryNames
     *            the names of directories to search
     * @return a collection of PrincipalObjects.
     * @exception WTException
     *                for errors.
     */
    WTCollection findUsers(String subString, String[] directoryNames) throws WTException;

    /**
     * Clear All indefinite and working days for specified principal
     *
     * @param p_beneficarr
     *            beneficiary of the calendar.
     * @param reCreateDelegateesIndefinitely
     *            if true recreates any any indefinitly delegations
     * @param a_StopedProcessDelegation
     *            if true stops delegating days
     * @param a_From
     *            date from
     * @param i_AM_PM
     *            the working period.
     * @exception WTException
     *                for errors.
     */
    void clearAlldays(WTPrincipalReference p_beneficarr, boolean reCreateDelegateesIndefinitely, boolean a_StopedProcessDelegation, java.util.Date a_From,
            int i_AM_PM) throws WTException;
}
