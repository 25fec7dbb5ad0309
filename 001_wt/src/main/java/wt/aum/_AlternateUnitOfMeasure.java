/*
 * Holds the persisted state of an alternate unit of measure: a numerator and a denominator, each
 * held to at least 1, a quantity unit that the setter won't accept as null, and federation info.
 * Each setter runs its validate method first, so a rejected value throws a property veto and
 * leaves the field unchanged. Stream externalization writes a version id, the superclass state,
 * denominator, numerator, the unit as a string and, for non-PDS streams, the federation info;
 * readExternal reads the id and hands off to readVersion. The datastore path stores the same three
 * values by column name, without federation info.
 */
package wt.aum;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.EnumeratedTypeUtil;
import wt.fc.EvolvableHelper;
import wt.fc.WTObject;
import wt.introspection.ClassInfo;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.part.QuantityUnit;
import wt.pds.PDSObjectInput;
import wt.pds.PDSObjectOutput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.ufid.Federatable;
import wt.ufid.FederatableInfo;
import wt.util.WTInvalidParameterException;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;

public abstract class _AlternateUnitOfMeasure extends WTObject implements Federatable,Externalizable {
    
    static final long serialVersionUID = 1;
    static final String RESOURCE = "wt.aum.aumResource";
    /**
     * Names the concrete AlternateUnitOfMeasure class rather than this abstract one, so
     * introspection, display names and veto messages all use the concrete type.
     */
    static final String CLASSNAME = AlternateUnitOfMeasure.class.getName ();

    public static final String NUMERATOR = "numerator";
    int numerator;
    public static final String DENOMINATOR = "denominator";
    int denominator;
    public static final String UNIT = "unit";
    QuantityUnit unit;
    FederatableInfo federatableInfo;
    
    public int getNumerator () {
        return numerator;
    }
    
    public void setNumerator(int numerator) throws WTPropertyVetoException {
        numeratorValidate(numerator);
        this.numerator = numerator;
    }
    
    /**
     * Any value below 1, such as 0 or -3, is rejected; "1" is passed as the message argument, and
     * the event carries the current value and the rejected one.
     */
    void numeratorValidate(int numerator) throws WTPropertyVetoException {
        if ( numerator < 1 )
            throw new WTPropertyVetoException(
                "wt.introspection.introspectionResource", 
                "21", 
                new Object [] { new PropertyDisplayName (CLASSNAME, NUMERATOR), "1" },
                new PropertyChangeEvent (this, NUMERATOR, Integer.valueOf (this.numerator),
                    Integer.valueOf (numerator)));
    }
    
    public int getDenominator () {
        return denominator;
    }
    
    public void setDenominator(int denominator) throws WTPropertyVetoException {
        denominatorValidate(denominator);
        this.denominator = denominator;
    }
    
    /**
     * Same lower bound as the numerator, so a ratio such as 1/2 set through the setters never has
     * a zero or negative side; values read back from storage bypass this check.
     */
    void denominatorValidate(int denominator) throws WTPropertyVetoException {
        if ( denominator < 1 )
            throw new WTPropertyVetoException(
                "wt.introspection.introspectionResource", 
                "21", 
                new Object [] { new PropertyDisplayName (CLASSNAME,
                    DENOMINATOR), "1"}, new PropertyChangeEvent (this, DENOMINATOR,
                    Integer.valueOf (this.denominator), Integer.valueOf (denominator)));
    }
    
    public QuantityUnit getUnit () {
        return unit;
    }
    
    public void setUnit(QuantityUnit unit) throws WTPropertyVetoException {
        unitValidate(unit);
        this.unit = unit;
    }
    
    /**
     * The readExternal methods assign the unit directly, so an instance read from storage can
     * still hold null here even though this check rejects it.
     */
    void unitValidate(QuantityUnit unit) throws WTPropertyVetoException {
        if ( unit == null )
            throw new WTPropertyVetoException("wt.fc.fcResource", 
                "22", 
                new Object [] { new PropertyDisplayName (CLASSNAME, UNIT) }, new 
                PropertyChangeEvent (this, UNIT, this.unit, unit));
    }
    
    /** Get Federatable Info */
    public FederatableInfo getFederatableInfo () {
        return federatableInfo;
    }
    
    /**
     * Set Federatable Info
     */
    public void setFederatableInfo(FederatableInfo f) throws WTPropertyVetoException {
        federatableInfoValidate(f);
        federatableInfo = f;
    }
    
    /**
     * The literal property name is used because there is no constant for it, unlike the other
     * three fields.
     */
    void federatableInfoValidate(FederatableInfo federatableInfo) throws WTPropertyVetoException {
        if (federatableInfo == null)
            throw new WTPropertyVetoException("wt.fc.fcResource", 
                "22",
                new Object[] { new PropertyDisplayName (CLASSNAME, "federatableInfo") },
                new PropertyChangeEvent(this, "federatableInfo", this.federatableInfo, federatableInfo));
    }
    
    public String getConceptualClassname() {
        return CLASSNAME;
    }
    
    public ClassInfo getClassInfo() throws WTIntrospectionException {
        return WTIntrospector.getClassInfo(getConceptualClassname());
    }
    
    /**
     * When introspection fails, the type falls back to the tail of the conceptual class name split
     * at '.', instead of the localized display name.
     */
    public String getType() {
        try {
            return getClassInfo().getDisplayName();
        } catch (WTIntrospectionException e) {
            return WTStringUtilities.tail(getConceptualClassname(), '.');
        }
    }
    
    /**
     * Version identifier written at the start of the externalized form
     * of this class.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 6223392165364726858L;
    
    /**
     * Externalizable.writeExternal
     */
    public void writeExternal(ObjectOutput output)
        throws java.io.IOException {
        
        // The version id must come first so that readExternal can choose a reader before consuming
        // anything else; the field order after it (denominator, then numerator) must match
        // readVersion6223392165364726858L exactly.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
        
        output.writeInt(denominator);
        
        output.writeInt(numerator);
        
        // Write unit externally as its string value
        output.writeObject(unit == null ? null : unit.getStringValue());
        
        // Federation info goes only into non-PDS streams; the reader tests the same condition on
        // its input, so both sides stay aligned.
        if (!(output instanceof PDSObjectOutput)) {
            output.writeObject(federatableInfo);
        }
        
    }
    
    /**
     * Writes the superclass state only.
     */
    protected void super_writeExternal_AlternateUnitOfMeasure(ObjectOutput oo)
        throws java.io.IOException {
        // Provides a mechanism for subclasses to ensure that all superclass
        // fields get serialized.
        
        super.writeExternal(oo);
    }
    
    /**
     * Externalizable.readExternal
     */
    public void readExternal(ObjectInput input)
        throws IOException, ClassNotFoundException {
        
        // The id is consumed here, before any superclass or local state, which is why readVersion
        // receives it as an argument instead of reading it again.
        long vuid = input.readLong();
        
        // passThru is false, so the current-version reader also restores the superclass state.
        readVersion((AlternateUnitOfMeasure) this, input, vuid,
            false, false);
    }
    
    /**
     * Reads the superclass state only.
     */
    protected void super_readExternal_AlternateUnitOfMeasure(ObjectInput oi)
        throws IOException, ClassNotFoundException {
        // Provides a mechanism for subclasses to ensure that all superclass
        // fields get de-serialized.
        
        super.readExternal(oi);
    }
    
    public void writeExternal(PersistentStoreIfc pstore)
        throws SQLException, DatastoreException {
        
        // write inherited fields
        super.writeExternal (pstore);
        
        // The unit column gets toString() of the enum, while the stream path writes
        // getStringValue(); readExternal below accepts the stored text either way through its two
        // lookups.
        pstore.setInt("denominator", denominator);
        pstore.setInt("numerator", numerator);
        // for enum types get the string value:
        pstore.setString("unit", unit == null ? null : unit.toString());
    }
    
    public void readExternal(PersistentRetrieveIfc pstore)
        throws SQLException, DatastoreException {
        
        // read inherited fields
        super.readExternal (pstore);
        
        denominator = pstore.getInt("denominator");
        numerator = pstore.getInt("numerator");
        // enum types; use ClassInfo's mechanism for converting to and from
        String inValue = pstore.getString("unit");
        // A null column leaves the unit untouched. Otherwise the constrained-enum lookup for the
        // runtime class is tried first, and QuantityUnit.toQuantityUnit is used only when that
        // lookup returns null.
        if (inValue != null) {
            unit = (QuantityUnit) ClassInfo.getConstrainedEnum(getClass(),
                "unit", inValue);
            if (unit == null) {
                unit = QuantityUnit.toQuantityUnit(inValue);
            }
        }
    }
    
    
    /**
     * De-serialize an instance of this class.
     **/
    boolean readVersion6223392165364726858L(
        ObjectInput input, long vuid, boolean passThru)
        throws java.io.IOException, ClassNotFoundException {
        
        // A caller that has already restored the superclass state passes passThru as true to skip
        // it here.
        if (!passThru) {
            // restore superclass state
            super.readExternal(input);
        }
        
        // restore local state
        denominator = input.readInt();
        numerator = input.readInt();
        
        // Read unit as String and reconstruct
        String tmp = (String)input.readObject();
        // If the string isn't a valid enumerated-type value, the WTInvalidParameterException is
        // caught and the text is resolved as a plain QuantityUnit instead.
        try {
            unit = (QuantityUnit) EnumeratedTypeUtil.toEnumeratedType(tmp);
        }
        catch (WTInvalidParameterException e) {
            // fall back to toQuantityUnit if the string is not a valid enumerated type
            unit = QuantityUnit.toQuantityUnit(tmp);
        }
        
        // Mirrors the writer: federation info is read back only when the input isn't a PDS stream.
        if (!(input instanceof PDSObjectInput)) {
            federatableInfo = (FederatableInfo) input.readObject();
        }
        
        // Reaching this line means every field was read; errors surface only as exceptions.
        return true;
    }
    
    /**
     * De-serialize an instance of this class.
     **/
    protected boolean readVersion(
        AlternateUnitOfMeasure instance,
        ObjectInput input, long vuid, boolean passTheBuck, boolean passThru)
        throws java.io.IOException, ClassNotFoundException {
        
        // A matching id reads the current layout. Any other id goes to readOldVersion, which
        // throws InvalidClassException unless it is overridden, so the rewrite request below runs
        // only when an override returns.
        if (vuid == EXTERNALIZATION_VERSION_UID) {
            // most recent serial version
            return readVersion6223392165364726858L(
                input, vuid, passThru);
        }
        else {
            // Read older versions
            boolean readOK = readOldVersion(
                input, vuid, passTheBuck, passThru);
            // Instance restored fine but declared version is not
            // the latest, so request a rewrite of the blob
            if (input instanceof PDSObjectInput) {
                // For datastore blobs read in an older layout, this asks for the object to be
                // written back in the current layout.
                EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            }
            return readOK;
        }
    }
    
    /**
     * De-serialize the superclass state of an instance of this class.
     **/
    protected boolean super_readVersion_AlternateUnitOfMeasure(
        _AlternateUnitOfMeasure instance,
        ObjectInput input, long vuid, boolean passTheBuck, boolean passThru)
        throws java.io.IOException, ClassNotFoundException {
        // Provides a mechanism for subclasses to ensure that all superclass
        // fields get de-serialized.
        
        return super.readVersion(instance, input, vuid,
            passTheBuck, passThru);
    }
    
    
    /**
     * Subclasses of 'AlternateUnitOfMeasure' should override this method
     * to de-serialize older versions of their class.**/
    boolean readOldVersion(
        ObjectInput input, long vuid, boolean passTheBuck, boolean passThru)
        throws IOException, ClassNotFoundException {
        
        // The message carries both ids, the one from the stream and the local one, which makes a
        // mismatch easy to identify.
        throw new InvalidClassException(
            CLASSNAME,
            "Local class not compatible: stream classdesc "
                + "externalizationVersionUID=" + vuid
                + " local class externalizationVersionUID="
                + EXTERNALIZATION_VERSION_UID);
    }
}
