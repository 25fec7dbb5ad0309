/*
 * Holds the name and number that identify a variance master, checks them as they are set, and
 * copies them onto a master. newWTVarianceMasterIdentity builds an instance and fills it through
 * initialize, which reads the master's name and number through the checking setters; setToObject
 * later writes them back onto a master. Each setter first vetoes any change when IdentityHelper
 * reports the identity as not changeable. It then checks the stored length against a limit read
 * once from the master class's introspection data and cached in a static field. Numbers are stored
 * uppercased.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.Changeable;
import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.Serialization;
import com.ptc.windchill.annotations.metadata.SupportedAPI;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyDescriptor;
import java.io.Externalizable;

import wt.fc.Identified;
import wt.fc.IdentityHelper;
import wt.fc.PersistenceHelper;
import wt.introspection.ClassInfo;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * An identification object for {@link WTVarianceMaster}.
 */
@GenAsUnPersistable(superClass = ChangeIdentificationObject.class, 
		interfaces = { Externalizable.class }, 
		serializable = Serialization.EXTERNALIZABLE_BASIC,
		properties = {
		@GeneratedProperty(
				name = "name",
				type = java.lang.String.class,
				supportedAPI = SupportedAPI.PUBLIC,
				constraints = @PropertyConstraints(upperLimit = 70, required = true)),
		@GeneratedProperty(
				name = "number",
				type = java.lang.String.class,
				supportedAPI = SupportedAPI.PUBLIC,
				constraints = @PropertyConstraints(changeable = Changeable.VIA_OTHER_MEANS,
		upperLimit = 32),
		columnProperties = @ColumnProperties(columnName = "WTVARIANCENUMBER")) })
public class WTVarianceMasterIdentity extends _WTVarianceMasterIdentity {

    static final long serialVersionUID = 1;
    // Cached stored-length limit for number; a value below 1 means it has not been looked up yet,
    // so the first setNumber call fills it and later calls reuse it.
    private static int NUMBER_UPPER_LIMIT = -1;
    private static int NAME_UPPER_LIMIT = -1;

    // The master's class name, used both for the introspection lookups and as the class in every
    // veto's property display name.
    private static String MASTER_CLASSNAME = WTVarianceMaster.class.getName();

    @Override
    public void setNumber(String number) throws wt.util.WTPropertyVetoException {
        // Any change is vetoed while the identity is not changeable; the event carries the current
        // and the proposed value.
        if (!IdentityHelper.isChangeable(this)) {
            throw new WTPropertyVetoException("wt.fc.fcResource", "36", new Object[] { new PropertyDisplayName(MASTER_CLASSNAME,
                    "number") }, new PropertyChangeEvent(this, "number", this.number, number));
        }
        // Null, empty and whitespace-only numbers are vetoed, e.g. "  " trims to length 0.
        if (number == null || number.trim().length() == 0) {
            throw new WTPropertyVetoException("wt.introspection.introspectionResource", "22", new Object[] { new PropertyDisplayName(
                    MASTER_CLASSNAME, "number") }, new PropertyChangeEvent(this, "number", this.number, number));
        }
        // Reads the "UpperLimit" value of the master's number property; if introspection fails, 32
        // is cached instead.
        if (NUMBER_UPPER_LIMIT < 1) {
            try {
                ClassInfo info = WTIntrospector.getClassInfo(MASTER_CLASSNAME);
                PropertyDescriptor descr = info.getPropertyDescriptor("number");
                NUMBER_UPPER_LIMIT = ((Integer) descr.getValue("UpperLimit")).intValue();
            } catch (WTIntrospectionException e) {
                NUMBER_UPPER_LIMIT = 32;
            }
        }
        // The veto message reports the smaller of the cached limit and the largest SQL string size
        // divided by the most bytes per character.
        if (number != null && !PersistenceHelper.checkStoredLength(number, NUMBER_UPPER_LIMIT, true)) {
            throw new WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] { new PropertyDisplayName(
                    MASTER_CLASSNAME, "number"), String.valueOf(Math.min(NUMBER_UPPER_LIMIT, PersistenceHelper.DB_MAX_SQL_STRING_SIZE
                    / PersistenceHelper.DB_MAX_BYTES_PER_CHAR)) }, new PropertyChangeEvent(this, "number", this.number, number));
        }
        // Stored uppercased, so "ab-1" becomes "AB-1"; the length check above ran on the value as
        // given.
        this.number = number != null ? number.toUpperCase() : null;
    }

    @Override
    public void setName(String name) throws wt.util.WTPropertyVetoException {

        if (!IdentityHelper.isChangeable(this)) {
            throw new WTPropertyVetoException("wt.fc.fcResource", "36", new Object[] { new PropertyDisplayName(MASTER_CLASSNAME, "name") },
                    new PropertyChangeEvent(this, "name", this.name, name));
        }

        // Same lazy lookup as for number, but for the name property, with 70 cached when
        // introspection fails.
        if (NAME_UPPER_LIMIT < 1) {
            try {
                ClassInfo info = WTIntrospector.getClassInfo(MASTER_CLASSNAME);
                PropertyDescriptor descr = info.getPropertyDescriptor("name");
                NAME_UPPER_LIMIT = ((Integer) descr.getValue("UpperLimit")).intValue();
            } catch (WTIntrospectionException e) {
                NAME_UPPER_LIMIT = 70;
            }
        }

        // Unlike setNumber, there is no blank check here, so a null name passes and is stored.
        if (name != null && !PersistenceHelper.checkStoredLength(name, NAME_UPPER_LIMIT, true)) {
            throw new WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] { new PropertyDisplayName(
                    MASTER_CLASSNAME, "name"), String.valueOf(Math.min(NAME_UPPER_LIMIT, PersistenceHelper.DB_MAX_SQL_STRING_SIZE
                    / PersistenceHelper.DB_MAX_BYTES_PER_CHAR)) }, new PropertyChangeEvent(this, "name", this.name, name));
        }
        this.name = name;
    }

    // Writes number first, then name, onto the master; a veto from either of the master's setters
    // is wrapped in a WTException.
    protected void setToObject(Identified object) throws WTException {
        try {
            ((WTVarianceMaster) object).setNumber(getNumber());
            ((WTVarianceMaster) object).setName(getName());
        } catch (WTPropertyVetoException e) {
            // a veto is passed on to the caller
            throw new WTException(e);
        }
    }

    /**
     * Gets the identity, in string format
     * 
     * @return identity of this object.
     */
    @Override
    public String getIdentity() {
        // The number is appended directly to the superclass's identity text, with no separator
        // added here.
        return super.getIdentity() + getNumber();
    }

    // Factory: constructs an empty identity, then fills it from the given master.
    public static WTVarianceMasterIdentity newWTVarianceMasterIdentity(WTVarianceMaster master) throws wt.util.WTException {

        WTVarianceMasterIdentity masterIdentity = new WTVarianceMasterIdentity();
        masterIdentity.initialize(master);
        return masterIdentity;
    }

    // The superclass initialize runs first; then name is set before number, and a veto from either
    // becomes a WTException, e.g. for a master whose number is blank.
    protected void initialize(WTVarianceMaster master) throws wt.util.WTException {

        super.initialize(master);

        try {
            setName(master.getName());
            setNumber(master.getNumber());
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
    }

    // The change class reported is WTVariance, not the master class.
    @Override
    protected String getChangeClassname() {
        return WTVariance.class.getName();
    }
}
