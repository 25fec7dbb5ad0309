/*
 * Holds the master identity of a change request: a name, an upper-cased number, an optional series
 * and federation info. Each setter runs a validator first and assigns only if the validator throws
 * nothing. The name and number validators refuse changes when IdentityHelper reports the object is
 * not changeable, and they refuse blank values. The name, number and series validators check
 * stored length against a limit read lazily from introspection. Java-stream serialization writes a
 * version number, the superclass state and the four fields in order, while the persistent-store
 * pair maps only name, number and series.
 */
package wt.change2;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.InvalidClassException;

import wt.fc.EvolvableHelper;
import wt.fc.PersistenceHelper;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.ufid.FederatableInfo;

public abstract class _ChangeRequest2Master extends wt.fc.WTObject implements wt.vc.Mastered, wt.ufid.Federatable, wt.projmgmt.deliverable.MasteredSubjectOfDeliverable, Externalizable {
    static final long serialVersionUID = 1;
    static final String RESOURCE = "wt.change2.change2Resource";
    static final String CLASSNAME = wt.change2.ChangeRequest2Master.class.getName();
    
    public static final String NAME = "name";
    /**
     * Cached length limit. Any value below 1 means not yet loaded, so the first nameValidate call
     * fills it from introspection.
     */
    static int NAME_UPPER_LIMIT = -1;
    String name;
    public static final String NUMBER = "number";
    static int NUMBER_UPPER_LIMIT = -1;
    String number;
    static int SERIES_UPPER_LIMIT = -1;
    String series;
    FederatableInfo federatableInfo;
    
    /**
     * Returns the name of this object.
     */
    public String getName() {
        return name;
    }
    
    /**
     * Sets the name of this object after validating it.
     */
    public void setName(String name) throws wt.util.WTPropertyVetoException {
        nameValidate(name);
        this.name = name;
    }
    
    /**
     * Checks run in a fixed order: changeability, then non-blank, then stored length. The first
     * failure throws WTPropertyVetoException, carrying the old and new values in a
     * PropertyChangeEvent.
     */
    void nameValidate(String name) throws wt.util.WTPropertyVetoException {
        if (!wt.fc.IdentityHelper.isChangeable(this)) {
            throw new wt.util.WTPropertyVetoException("wt.fc.fcResource",
               "36", new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME,"name") },
               new java.beans.PropertyChangeEvent(this,"name",this.name,name));
        }
        // A value of only spaces counts as blank, so "  " is refused just like null or "".
        if ((name==null) || (name.trim().length() == 0) ) {
            throw new wt.util.WTPropertyVetoException("wt.fc.fcResource", 
                "22", 
                new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME, "name") },
                new java.beans.PropertyChangeEvent(this, "name", this.name, name));
        }
        // Loaded once per class: the UpperLimit property value from the class info, or 256 if
        // introspection throws.
        if(NAME_UPPER_LIMIT < 1) {
            try {
                NAME_UPPER_LIMIT = ((Integer)WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("name").getValue("UpperLimit")).intValue();
            } catch(WTIntrospectionException _ex) {
                NAME_UPPER_LIMIT = 256;
            }
        } if ((name != null) && (!PersistenceHelper.checkStoredLength(name.toString(), NAME_UPPER_LIMIT, true))) {
           // The message reports the smaller of NAME_UPPER_LIMIT and DB_MAX_SQL_STRING_SIZE /
           // DB_MAX_BYTES_PER_CHAR, not the field limit alone.
           throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME, 
              "name"), String.valueOf(Math.min(NAME_UPPER_LIMIT, 
                 PersistenceHelper.DB_MAX_SQL_STRING_SIZE / PersistenceHelper.DB_MAX_BYTES_PER_CHAR))  }, 
              new PropertyChangeEvent(this, "name", this.name, name));
        }
    }
    
    /**
     * Returns the number of this object.
     */
    public String getNumber() {
        return number;
    }
    
    /**
     * Sets the number of this object, stored in upper case.
     */
    public void setNumber(String number) throws wt.util.WTPropertyVetoException {
        numberValidate(number);
        // Validation sees the value as given, and only then is it upper-cased, so "ecr-7" is
        // checked as typed and stored as "ECR-7".
        this.number = (number != null) ? number.toUpperCase() : null;
    }
    
    /**
     * Same checks as nameValidate, with a fallback limit of 32 when introspection fails.
     */
    void numberValidate(String number) throws wt.util.WTPropertyVetoException {
        if (!wt.fc.IdentityHelper.isChangeable(this)) {
            throw new wt.util.WTPropertyVetoException("wt.fc.fcResource",
               "36", new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME,"number") },
               new java.beans.PropertyChangeEvent(this,"number",this.number,number));
        }
        if ((number==null) || (number.trim().length() == 0) ) {
            throw new wt.util.WTPropertyVetoException("wt.fc.fcResource", 
                "22", 
                new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME, "number") },
                new java.beans.PropertyChangeEvent(this, "number", this.number, number));
        }
        // A separate cache from NAME_UPPER_LIMIT, loaded the same way on first use.
        if(NUMBER_UPPER_LIMIT < 1) {
            try {
                NUMBER_UPPER_LIMIT = ((Integer)WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("number").getValue("UpperLimit")).intValue();
            } catch(WTIntrospectionException _ex) {
                NUMBER_UPPER_LIMIT = 32;
            }
        } if ((number != null) && (!PersistenceHelper.checkStoredLength(number.toString(), NUMBER_UPPER_LIMIT, true))) {
           throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME, 
              "number"), String.valueOf(Math.min(NUMBER_UPPER_LIMIT, 
                 PersistenceHelper.DB_MAX_SQL_STRING_SIZE / PersistenceHelper.DB_MAX_BYTES_PER_CHAR))  }, 
              new PropertyChangeEvent(this, "number", this.number, number));
        }
    }
    
    /**
     * Returns the series of this object.
     */
    public String getSeries() {
        return series;
    }
    
    /**
     * Sets the series of this object after validating its length.
     */
    public void setSeries(String series) throws wt.util.WTPropertyVetoException {
        seriesValidate(series);
        this.series = series;
    }
    
    /**
     * Unlike name and number, series may be null or blank and is not gated on changeability. Only
     * its length is checked, with a fallback limit of 200.
     */
    void seriesValidate(String series) throws wt.util.WTPropertyVetoException {
        if(SERIES_UPPER_LIMIT < 1) {
            try {
                SERIES_UPPER_LIMIT = ((Integer)WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("series").getValue("UpperLimit")).intValue();
            } catch(WTIntrospectionException _ex) {
                SERIES_UPPER_LIMIT = 200;
            }
        } if ((series != null) && (!PersistenceHelper.checkStoredLength(series.toString(), SERIES_UPPER_LIMIT, true))) {
           throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME, 
              "series"), String.valueOf(Math.min(SERIES_UPPER_LIMIT, 
                 PersistenceHelper.DB_MAX_SQL_STRING_SIZE / PersistenceHelper.DB_MAX_BYTES_PER_CHAR))  }, 
              new PropertyChangeEvent(this, "series", this.series, series));
        }
    }
    
    /**
     * Returns the federation info of this object.
     */
    public FederatableInfo getFederatableInfo() {
        return federatableInfo;
    }
    
    /**
     * Sets the federation info of this object; it must not be null.
     */
    public void setFederatableInfo(FederatableInfo federatableInfo) throws wt.util.WTPropertyVetoException {
        // Validation runs before assignment, so a null argument leaves the current value in place.
        federatableInfoValidate(federatableInfo);
        this.federatableInfo = federatableInfo;
    }
    
    /**
     * Only null is refused, with the same message key as a blank name or number.
     */
    void federatableInfoValidate(FederatableInfo federatableInfo) throws wt.util.WTPropertyVetoException {
        if(federatableInfo == null) {
            throw new wt.util.WTPropertyVetoException("wt.fc.fcResource",
                "22", 
                new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME, 
                "federatableInfo") },
                new java.beans.PropertyChangeEvent(this, "federatableInfo", this.federatableInfo, federatableInfo));
        }
    }
    
    public String getConceptualClassname() {
        return CLASSNAME;
    }
    
    public wt.introspection.ClassInfo getClassInfo() throws wt.introspection.WTIntrospectionException {
        return wt.introspection.WTIntrospector.getClassInfo(getConceptualClassname());
    }
    
    /**
     * Uses the introspected display name, falling back to the tail of the class name at '.' when
     * introspection fails.
     */
    public String getType() {
        try {
            return getClassInfo().getDisplayName();
        } catch (wt.introspection.WTIntrospectionException e) {
            return wt.util.WTStringUtilities.tail(getConceptualClassname(),'.');
        }
    }
    
    public static final long EXTERNALIZATION_VERSION_UID = 2917920637908416552L;
    
    public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
        // Fields go out in the order name, number, series, after the version number and superclass
        // state; readVersion reads them back in exactly this order.
        output.writeObject(name);
        output.writeObject(number);
        output.writeObject(series);
        // federatableInfo is left out of PDS object streams. readVersion applies the same test on
        // input, so both sides stay aligned.
        if (!(output instanceof wt.pds.PDSObjectOutput)) {
            output.writeObject(federatableInfo);
        }
    }
    
    /**
     * Lets a subclass call WTObject's writeExternal directly, skipping this class's version-tagged
     * write.
     */
    protected void super_writeExternal_ChangeRequest2Master(java.io.ObjectOutput output) throws java.io.IOException {
        super.writeExternal(output);
    }
    
    public void readExternal(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
        // The leading long is the version number that writeExternal wrote first.
        long publicVersionUID = input.readLong();
        readVersion((ChangeRequest2Master) this, input, publicVersionUID, false, false);
    }
    
    protected void super_readExternal_ChangeRequest2Master(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
        super.readExternal(input);
    }
    
    /**
     * Maps name, number and series to named store values; federatableInfo is not written here.
     */
    public void writeExternal(wt.pds.PersistentStoreIfc output) throws java.sql.SQLException, wt.pom.DatastoreException {
        super.writeExternal(output);
        output.setString("name",name);
        output.setString("number",number);
        output.setString("series",series);
    }
    
    public void readExternal(wt.pds.PersistentRetrieveIfc input) throws java.sql.SQLException, wt.pom.DatastoreException {
        super.readExternal(input);
        // Reads the same three names written by writeExternal above, after the superclass state.
        name = input.getString("name");
        number = input.getString("number");
        series = input.getString("series");
    }
    
    boolean readVersion2917920637908416552L(java.io.ObjectInput input, long publicVersionUID, boolean readTransients)
         throws java.io.IOException, ClassNotFoundException 
    {
        // readExternal passes false, so the superclass state is read before the fields, matching
        // writeExternal.
        if(!readTransients) {super.readExternal(input);}
        name=(String) input.readObject();
        number=(String) input.readObject();
        series=(String) input.readObject();
        // Mirrors the write-side test, so federatableInfo keeps its current value when the stream
        // is a PDSObjectInput.
        if (!(input instanceof wt.pds.PDSObjectInput)) {
            federatableInfo=(FederatableInfo) input.readObject();
        }
        return true;
    }
    
    protected boolean readVersion(ChangeRequest2Master pInstance, java.io.ObjectInput input, long publicVersionUID, boolean skipSuper, boolean readTransients)
         throws java.io.IOException, ClassNotFoundException 
    {
        boolean result = true;
        // Only an exact version match reads the current layout. Any stream written with a
        // different EXTERNALIZATION_VERSION_UID goes to readOldVersion.
        if (publicVersionUID == EXTERNALIZATION_VERSION_UID) {
            result = readVersion2917920637908416552L(input, publicVersionUID, readTransients);
        } else {
            // If readOldVersion returns instead of throwing, a PDSObjectInput read asks
            // EvolvableHelper to rewrite the stored blob in the current layout.
            result = readOldVersion(input, publicVersionUID, skipSuper, readTransients);
            // an old-version blobbed object is asked to be rewritten
            if (input instanceof wt.pds.PDSObjectInput) {
                EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            }
        }
        return result;
    }
    
    /**
     * Gives subclasses access to the superclass readVersion with the arguments unchanged.
     */
    protected boolean super_readVersion_ChangeRequest2Master(_ChangeRequest2Master pInstance, java.io.ObjectInput input, long publicVersionUID, boolean skipSuper, boolean readTransients)
         throws java.io.IOException, ClassNotFoundException 
    {
        return super.readVersion(pInstance, input, publicVersionUID, skipSuper, readTransients);
    }
    
        boolean readOldVersion(java.io.ObjectInput input, long publicVersionUID, boolean skipSuper, boolean readTransients)
        throws java.io.IOException, ClassNotFoundException {
        // Reports both the stream's version number and the local one.
        throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + publicVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }
    }
