package wt.calendar;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.Timestamp;
import java.util.Hashtable;

import wt.fc.EvolvableHelper;
import wt.org.WTPrincipalReference;
import wt.pds.PDSObjectInput;
import wt.util.WTPropertyVetoException;

/**
 * This class models a month of a calendar. The state of the days is stored
 * as bit values that determine the working and non-working day states;
 * delegated days are kept in a table keyed by day.
 */
public class CalendarMonth implements Externalizable {
    private static final String RESOURCE = "wt.calendar.calendarResource";
    private static final String CLASSNAME = CalendarMonth.class.getName();

    /** integer representing the bit pattern of the days of the month. **/
    private int workingDays;
    /**
     * Same layout as workingDays. The two masks are independent, so nothing stops a day from being
     * set in both.
     */
    private int nonWorkingDays;

    /**
     * delegated days is a hashtable of WTPrincipalReferences keyed by Integer
     * objects representing the days of the month that have been delegated.
     */
    private Hashtable delegatedDays;

    /** DO NOT MODIFY THESE FIELDS - Serialization Version UID. */
    static final long serialVersionUID = 1L;
    /**
     * Written first by writeExternal and checked by readVersion. A stream carrying any value other
     * than this or OLD_FORMAT_VERSION_UID fails with InvalidClassException.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 5057150797127667599L;

    // backward compatibility - uid of the older externalization format
    protected static final long OLD_FORMAT_VERSION_UID = 7139127860120212378L;

    /**
     * Date of an indefinite delegation.
     */
    private Timestamp delegateIndefinitelyDate;

    /**
     * Principal of an indefinite delegation.
     */
    private WTPrincipalReference delegateIndefinitelyPRef;

    /**
     * Copied once when the class initializes; later changes to WTCalendar.VERBOSE are not seen
     * here.
     */
    private static boolean VERBOSE = WTCalendar.VERBOSE;

    // bit for each day of the month, indexed by day (1 - 31)
    private static final int[] day_bits = { 0x00000000, 0x00000001, 0x00000002, 0x00000004, 0x00000008, 0x00000010, 0x00000020, 0x00000040, 0x00000080, 0x00000100,
            0x00000200, 0x00000400, 0x00000800, 0x00001000, 0x00002000, 0x00004000, 0x00008000, 0x00010000, 0x00020000, 0x00040000, 0x00080000, 0x00100000,
            0x00200000, 0x00400000, 0x00800000, 0x01000000, 0x02000000, 0x04000000, 0x08000000, 0x10000000, 0x20000000, 0x40000000 };

    private static final int ALL_DAYS_SET = 0x7FFFFFFF;

    /**
     * Leaves delegatedDays null; the static factory CalendarMonth() starts with an empty table
     * instead.
     */
    public CalendarMonth() {
        super();
    }

    /**
     * Writes this <code>CalendarMonth</code> to the specified
     * <code>ObjectOutput</code> stream, in format version
     * <code>EXTERNALIZATION_VERSION_UID</code>.
     *
     * @param objectoutput
     *            the <code>ObjectOutput</code> stream to write to.
     */
    @Override
    public void writeExternal(ObjectOutput objectoutput) throws IOException {
        // The field order is part of the format: both readers read delegatedDays, nonWorkingDays,
        // then workingDays. The indefinite delegation fields are not written, so they are null
        // after a read.
        objectoutput.writeLong(EXTERNALIZATION_VERSION_UID);
        objectoutput.writeObject(delegatedDays);
        objectoutput.writeInt(nonWorkingDays);
        objectoutput.writeInt(workingDays);
    }

    /**
     * Initializes this <code>CalendarMonth</code> object using the specified
     * <code>ObjectInput</code> stream.
     *
     * @param objectinput
     *            the <code>objectinput</code> object.
     */
    @Override
    public void readExternal(ObjectInput objectinput) throws IOException, ClassNotFoundException {

        // The version is always read first; it selects the reader for the rest of the stream.
        long extVersionUID = objectinput.readLong();
        readVersion(this, objectinput, extVersionUID, false, false);
    }

    /**
     * Handle <code>readExternal</code> for all known versions of this class.
     *
     * @param o
     *            the <code>Object</code> to populate.
     * @param objectinput
     *            the <code>ObjectInput</code> stream to read from.
     * @param serialUID
     *            the externalization version UID read from the stream.
     * @return true if the operation was successful, otherwise return false.
     */
    protected boolean readVersion(CalendarMonth o, ObjectInput objectinput, long serialUID, boolean isBoolean, boolean truthvalue)
            throws IOException, ClassNotFoundException {

        // we do the most common cases first
        boolean pass = true;
        // The current format is read without asking for a rewrite.
        if (serialUID == EXTERNALIZATION_VERSION_UID) {
            return readVersion5057150797127667599L(objectinput, serialUID, truthvalue);
        }

        // next, the backward compatibility cases
        pass = readOldVersion(objectinput, serialUID, isBoolean, truthvalue);
        // flag for re-serialization
        if (objectinput instanceof PDSObjectInput) {
            // Reached only for the old format, since an unknown version has already thrown. Asks
            // for the stored copy to be rewritten in the current format.
            EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        }
        return (pass);
    }

    /**
     * Case for readVersion; processes objects written in the older format.
     * It is called by the <code>readVersion</code> method.
     *
     * @param objectinput
     *            the <code>ObjectInput</code> stream to read from.
     * @param serialUID
     *            the externalization version UID read from the stream.
     * @return true if the operation was successful.
     * @exception InvalidClassException
     *                if the version is not known.
     */
    private boolean readOldVersion(ObjectInput objectinput, long serialUID, boolean isBoolean, boolean truthvalue)
            throws IOException, ClassNotFoundException {

        boolean pass = true;
        // The old format has the same field order as the current one; only the version value
        // differs.
        if (serialUID == OLD_FORMAT_VERSION_UID) {
            this.delegatedDays = (Hashtable) objectinput.readObject();
            this.nonWorkingDays = objectinput.readInt();
            this.workingDays = objectinput.readInt();
        } else {
            throw new InvalidClassException(CLASSNAME,
                    "Local class not compatible: stream classdesc externalizationVersionUID=" + serialUID
                            + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
        }
        return (pass);
    }

    public int getWorkingDays() {
        return this.workingDays;
    }

    /**
     * Replaces the whole mask, changing every day's working state at once.
     */
    public void setWorkingDays(int c_WorkingDays) throws WTPropertyVetoException {
        this.workingDays = c_WorkingDays;
    }

    /**
     * returns the bit pattern of the non working days
     */
    public int getNonWorkingDays() {
        return this.nonWorkingDays;
    }

    /**
     * @see CalendarMonth#getNonWorkingDays
     */
    public void setNonWorkingDays(int c_nonWorkingDays) throws WTPropertyVetoException {

        this.nonWorkingDays = c_nonWorkingDays;
    }

    /**
     * Returns the live table, not a copy; changes made by the caller alter this month.
     */
    public Hashtable getDelegatedDays() {
        if (VERBOSE) {
            if (this.delegatedDays != null) {
                System.out.println("===>CalendarMonth.delegatedDays: " + this.delegatedDays.size());
            } else {
                System.out.println("===>CalendarMonth.delegatedDays: null");
            }
        }
        return this.delegatedDays;
    }

    /**
     * @see CalendarMonth#getDelegatedDays
     */
    public void setDelegatedDays(Hashtable a_DelegatedDays) throws WTPropertyVetoException {

        if (VERBOSE) {
            if (a_DelegatedDays != null) {
                System.out.println("===>CalendarMonth.a_DelegatedDays: " + a_DelegatedDays.size());
            } else {
                System.out.println("===>CalendarMonth.a_DelegatedDays: null");
            }
        }
        // Stores the given table itself, so the caller and this month share it.
        this.delegatedDays = a_DelegatedDays;
    }

    /***********************************************************************************
     * isWorking
     *
     * @param day
     *            the specified day to check.
     *
     * @return boolean (whether the specified day is working.)
     **********************************************************************************/
    public boolean isWorking(int day) {
        // False for a day outside 1 to 31, or when the mask has its sign bit set.
        return isDaySet(day, getWorkingDays());
    }

    /***********************************************************************************
     * isNonWorking
     *
     * @param day
     *            the specified day to check.
     *
     * @return boolean (whether the specified day is non working.)
     **********************************************************************************/
    public boolean isNonWorking(int day) {
        return isDaySet(day, getNonWorkingDays());
    }

    /***********************************************************************************
     * getDelegate
     *
     * @param day
     *            the specified day to check.
     *
     * @return WTPrincipalReference of the delegated to user, or null if no
     *         delegation
     **********************************************************************************/
    public WTPrincipalReference getDelegate(int day) {
        // Keys are Integer day numbers. Returns null when there is no table or no entry for the
        // day.
        Integer integer_day = new Integer(day);
        Hashtable ht = getDelegatedDays();
        WTPrincipalReference pRef = null;

        if (null != ht) {
            if (ht.containsKey(integer_day)) {
                pRef = (WTPrincipalReference) ht.get(integer_day);
            }
            if (VERBOSE) {
                System.out.println("===>CalendarMonth.getDelegate h: " + ht.size());
                if (pRef != null) {
                    System.out.println("===>CalendarMonth.getDelegate h returning: " + pRef.getClass());
                } else {
                    System.out.println("===>CalendarMonth.getDelegate h returning null pRef");
                }
            }
        } else if (VERBOSE) {
            System.out.println("===>CalendarMonth.getDelegate h: null");
        }

        return pRef;
    }

    private boolean readVersion5057150797127667599L(ObjectInput objectinput, long serialUID, boolean isBoolean) throws IOException, ClassNotFoundException {
        // reads the current externalization format
        boolean pass = true;
        this.delegatedDays = (Hashtable) objectinput.readObject();
        this.nonWorkingDays = objectinput.readInt();
        this.workingDays = objectinput.readInt();

        return (pass);
    }

    /*****************************************************************************/
    /* Bit Wise Operations */
    /*****************************************************************************/

    /**
     * Sets a new value in the initial base integer value passed.
     *
     * @param bits
     *            the initial base value.
     * @param bit
     *            the new integer value right hand operand to OR with the bits.
     *
     * @return integer (result of bitwise OR operation.)
     */
    private int setBit(int bits, int bit) {
        return bits | bit;
    }

    /**
     * sets the bit for the day passed in by OR'ing its value with the
     * bits. Returns 0 if the day or bits are out of range.
     */
    protected int setDay(int day, int bits) {
        int ORed = 0;
        if (day >= 1 && day <= 31 && bits >= 0) {
            // Entry 0 of day_bits is a placeholder so the day number indexes the table directly;
            // the range check keeps day 0 out.
            ORed = setBit(bits, day_bits[day]);
            if (VERBOSE) {
                System.out.println("CalendarMonth.setDay");
                System.out.println("   day::> " + day);
                System.out.println("   day_bit::> " + day_bits[day]);
                System.out.println("   bits::> " + bits);
                System.out.println("   ORed::> " + ORed);
            }
        }
        return ORed;
    }

    /**
     * Clears a new value in the initial base integer value passed.
     *
     * @param bits
     *            the initial base value.
     * @param bit
     *            the new integer value right hand operand to XOR with the bits.
     *
     * @return integer (result of bitwise XOR operation.)
     */
    private int clearBit(int bits, int bit) {
        return bits ^ bit;
    }

    /**
     * Unsets the bit for the day passed in by XOR'ing the day_bit for that
     * day with the bits; the bit is expected to be set. Returns 0 if the day
     * or bits are out of range.
     */
    protected int unsetDay(int day, int bits) {
        int toggled = 0;
        if (day >= 1 && day <= 31 && bits >= 0) {
            // The day must currently be set. XOR only clears a set bit; on a clear bit it sets it.
            toggled = clearBit(bits, day_bits[day]);
            if (VERBOSE) {
                System.out.println("CalendarMonth.unsetDay");
                System.out.println("   day::> " + day);
                System.out.println("   day_bit::> " + day_bits[day]);
                System.out.println("   bits::> " + bits);
                System.out.println("   XORed::> " + toggled);
            }
        }
        return toggled;
    }

    /**
     * Checks a new value in the initial base integer value passed.
     *
     * @param bits
     *            the initial base value.
     * @param bit
     *            the integer value right hand operand to AND with the bits.
     *
     * @return integer (result of bitwise AND operation.)
     */
    private int checkBit(int bits, int bit) {
        return bits & bit;
    }

    /**
     * Checks if the bit for the passed day is set by bitwise ANDing the
     * day's bit and the bitmask defined for that month.
     * <P>
     *
     * @param day
     *            regular day integer value 1 - 31
     * @param bits
     *            integer mask defining state of all days
     * @return boolean true if the day's bit is set
     *
     * @see #isWorking
     * @see #isNonWorking
     */
    protected boolean isDaySet(int day, int bits) {
        boolean on = false;
        int decoded = 0;

        if (day >= 1 && day <= 31 && bits >= 0) {
            decoded = checkBit(bits, day_bits[day]);
            // Each day_bits entry has a single bit, so this is the same as testing the AND for
            // nonzero.
            if (decoded == day_bits[day]) {
                on = true;
            }
            if (VERBOSE) {
                System.out.println("CalendarMonth.isDaySet");
                System.out.println("   day::> " + day);
                System.out.println("   day_bit::> " + day_bits[day]);
                System.out.println("   bits::> " + bits);
                System.out.println("   ANDed::> " + decoded);
            }
        }
        return on;
    }

    /**
     * Sets a delegated day.
     * <P>
     * If p_DelegatePrincipal is null then this 'resets' the delegation for the
     * indexed day.
     *
     * @param day
     *            the day of the month.
     * @param p_DelegatePrincipal
     *            the principal who is delegated to.
     *
     */
    protected void setDelegatedDay(int day, WTPrincipalReference p_DelegatePrincipal) throws WTPropertyVetoException {

        // An existing table is changed in place; a new one is made only when none exists.
        Hashtable h = getDelegatedDays();
        Integer integer_day = new Integer(day);

        if (h != null) {
            if (VERBOSE) {
                System.out.println("===>CalendarMonth.setDelegated h: " + h.size());
            }
        } else {
            h = new Hashtable();
            if (VERBOSE) {
                System.out.println("===>CalendarMonth.setDelegated h: null");
            }
        }
        // Null removes the day's delegation; removing a day that has none changes nothing.
        if (p_DelegatePrincipal == null) {
            h.remove(integer_day);
        } else {
            h.put(integer_day, p_DelegatePrincipal);
        }
        // Needed when the table was just created; for an existing table it stores the same
        // reference again.
        setDelegatedDays(h);
    }

    /**
     * marks a day as a working day of the month.
     *
     * @param day
     *            the day flag to set.
     */
    protected void setWorkingDay(int day) {
        // set the day as a working day flag
        int ORed = setDay(day, getWorkingDays());
        try {
            // setWorkingDays declares WTPropertyVetoException but, as written here, never throws
            // it, so the catch stays empty.
            setWorkingDays(ORed);
        } catch (WTPropertyVetoException ex) {
        }
    }

    /**
     * unmarks a day as a working day of the month.
     *
     * @param day
     *            the day flag to mask out.
     */
    protected void unsetWorkingDay(int day) {
        // See unsetDay: the day must currently be marked working.
        int XORed = unsetDay(day, getWorkingDays());
        try {
            setWorkingDays(XORed);
        } catch (WTPropertyVetoException ex) {
        }
    }

    /**
     * marks a day as a non working day of the month.
     *
     * @param day
     *            the day flag to set.
     */
    protected void setNonWorkingDay(int day) {
        // set it to be a not working day
        int ORed = setDay(day, getNonWorkingDays());
        try {
            if (VERBOSE) {
                System.out.println("CM.setNonWorkingDay: " + ORed);
            }
            setNonWorkingDays(ORed);
        } catch (WTPropertyVetoException ex) {
        }
    }

    /**
     * unmark a day as a non working day of the month.
     *
     * @param day
     *            the day flag to mask out.
     */
    protected void unsetNonWorkingDay(int day) {

        int XORed = unsetDay(day, getNonWorkingDays());
        try {
            setNonWorkingDays(XORed);
        } catch (WTPropertyVetoException ex) {
        }
    }

    /**
     * factory create
     *
     * @return a new month without any set or delegated days
     */
    public static CalendarMonth CalendarMonth() {
        // Static factory that shares the class's name, called as CalendarMonth.CalendarMonth().
        // Unlike the constructor, it leaves delegatedDays non-null.
        CalendarMonth instance = new CalendarMonth();

        instance.delegatedDays = new Hashtable(); // initialise with 0
        // delegations
        instance.workingDays = 0;
        instance.nonWorkingDays = 0;

        return instance;
    }

    /**
     * is changed
     *
     * @param day
     *            the specified day to check.
     *
     * @return boolean (whether the specified day is changed.)
     **/
    public boolean isChanged(int day) {
        // A day number outside 1 to 31 gives false for both masks but is still looked up in the
        // delegate table.
        return (isWorking(day) || isNonWorking(day) || (getDelegate(day) != null));
    }

    public Timestamp getDelegateIndefinitelyDate() {
        return delegateIndefinitelyDate;
    }

    /**
     * Package-private, so only the calendar package sets the indefinite delegation.
     */
    void setDelegateIndefinitelyDate(Timestamp iDelegateDate) {
        delegateIndefinitelyDate = iDelegateDate;
    }

    public WTPrincipalReference getDelegateIndefinitelyPRef() {
        return delegateIndefinitelyPRef;
    }

    void setDelegateIndefinitelyPRef(WTPrincipalReference iDelegatePRef) {
        delegateIndefinitelyPRef = iDelegatePRef;
    }
}
