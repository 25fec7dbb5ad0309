/*
 * Wraps one ValueConstraint as an attribute constraint. Subclasses decide through appliesToAttrDef
 * which attribute definitions it covers. The add, update, delete and container checks pass only
 * covered values to the wrapped constraint, and tag any IBAConstraintException with the failing
 * value and this constraint before rethrowing it. Descriptions and display names come straight
 * from the wrapped constraint. Each instance also carries an integer key from a shared static
 * counter and an integer state that setStateDirty, isDirty, clone and update read or copy.
 * writeExternal and the readVersion chain store and restore the superclass data, key, state and
 * constraint in one fixed order, and can also read older stream layouts.
 */
package wt.csm.constraint.liteconstraint;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.log4j.Level;

import wt.csm.constraint.CSMConstraintException;
import wt.iba.constraint.ConstraintDescriptor;
import wt.iba.constraint.IBAConstraintException;
import wt.iba.constraint.ValueConstraint;
import wt.iba.definition.litedefinition.AttributeDefDefaultView;
import wt.iba.value.AttributeContainer;
import wt.iba.value.DefaultAttributeContainer;
import wt.iba.value.litevalue.AbstractValueView;
import wt.introspection.PropertyDisplayName;
import wt.lite.AbstractLiteObject;
import wt.lite.CloneUpdateable;
import wt.pds.PDSObjectInput;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;

/**
 * Attribute constraint consisting of only one ValueConstraint.
 */
public abstract class AbstractCSMAttributeConstraintView
        extends AbstractLiteObject
        implements wt.lite.InnerObjectState,
        wt.lite.CloneUpdateable,
        wt.iba.constraint.AttributeConstraint,
        java.io.Externalizable {

    // the value constraint applied by this attribute constraint
    private ValueConstraint theValueConstraint;

    /**
     * Starts at 4. setStateDirty moves only 4 to 3, and isDirty treats 4 and 0 as not dirty, so a
     * new instance reports clean.
     */
    private int state = 4;
    /**
     * Provisional value: every constructor shown replaces it with nextKey(), and readExternal
     * replaces it with the stored key.
     */
    private int key = hashCode();

    static final long serialVersionUID = 1;

    /**
     * Written first by writeExternal; readVersion compares the leading long of a stream against it
     * to pick the current layout.
     */
    public static final long EXTERNALIZATION_VERSION_UID = -7437046207084256849L;
    /**
     * Marks the older layout read by readOldVersion, which holds key, state and constraint with no
     * superclass data in front of them.
     */
    protected static final long OLD_FORMAT_VERSION_UID = 5161553221389604048L;

    private static final String RESOURCE = "wt.csm.constraint.liteconstraint.liteconstraintResource";
    private static final String CLASSNAME = AbstractCSMAttributeConstraintView.class.getName();
    // logging resources start
    private static final org.apache.log4j.Logger logger = wt.log4j.LogR.getLogger(CLASSNAME);

    static {
        // Turns on TRACE logging for this class only when the local property wt.csm.debug.verbose
        // equals true, ignoring case; if the properties cannot be read, the error is logged and
        // the level is left unchanged.
        try {
            WTProperties p = WTProperties.getLocalProperties();
            String s = p.getProperty("wt.csm.debug.verbose");
            if (s != null) {
                if (s.equalsIgnoreCase("true")) {
                    logger.setLevel(Level.TRACE);
                }
            }
        } catch (IOException e) {
            logger.error(e.getLocalizedMessage(), e);
        }
    }
    // logging resources ends

    public void writeExternal(ObjectOutput oo) throws IOException {
        // Layout is: version long, superclass data, key, state, constraint.
        // readVersion_7437046207084256849L reads the same fields back in this order, so any change
        // here must be made there too.
        oo.writeLong(EXTERNALIZATION_VERSION_UID);

        super.writeExternal(oo);
        oo.writeInt(key);
        oo.writeInt(state);
        oo.writeObject(theValueConstraint);
    }

    public void readExternal(ObjectInput oi)
            throws IOException, ClassNotFoundException {
        // The leading long selects the layout; the rewrite flag that readVersion returns is not
        // used here.
        readVersion(this, oi, oi.readLong(), false, false);
    }

    /**
     * Dispatches on eid. The current id reads the current layout and returns true without
     * requesting a rewrite. Any other id goes to readOldVersion, and if that returns normally and
     * the stream is a PDSObjectInput, the stored blob is then flagged to be rewritten.
     */
    protected boolean readVersion(AbstractCSMAttributeConstraintView object, ObjectInput input, long eid, boolean subReader, boolean superReader)
            throws IOException, ClassNotFoundException {

        boolean needsRewrite = true;

        if (eid == EXTERNALIZATION_VERSION_UID) {
            return readVersion_7437046207084256849L(input, eid, superReader);
        }

        needsRewrite = readOldVersion(input, eid, subReader, superReader);

        if (input instanceof PDSObjectInput) {
            wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        }

        return needsRewrite;
    }

    private boolean readOldVersion(ObjectInput input, long eid, boolean subReader, boolean superReader)
            throws IOException, ClassNotFoundException {
        boolean needsRewrite = true;

        // The old layout stores only this class's three fields, with no superclass data.
        if (eid == OLD_FORMAT_VERSION_UID) {
            key = input.readInt();
            state = input.readInt();
            theValueConstraint = (ValueConstraint) input.readObject();
        } else // otherwise let the superclass read its part, then read this class's part
        if (superReader) {
            throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc "
                    + "externalizationVersionUID=" + eid + " local " + "class externalizationVersionUID="
                    + EXTERNALIZATION_VERSION_UID);
        } else {
            // Treats eid as the superclass's version id. If that read returns true, this is a
            // top-level read, and eid is not the one excluded id, then a second version long
            // follows for this class. readVersion is called again with superReader true, so only
            // key, state and constraint are read.
            needsRewrite = super.readVersion(this, input, eid, false, false);
            if (needsRewrite && !subReader && eid != -1234114570474951838L) {
                eid = input.readLong();
                readVersion(this, input, eid, false, true);
            }
        }
        return needsRewrite;
    }

    public ValueConstraint getValueConstraint() {
        return theValueConstraint;
    }

    /**
     * Rejects null through theValueConstraintValidate before assigning, so a failed call leaves
     * the old constraint in place.
     */
    public void setValueConstraint(ValueConstraint theValueConstraint)
            throws wt.util.WTPropertyVetoException {
        theValueConstraintValidate(theValueConstraint);
        this.theValueConstraint = theValueConstraint;
    }

    private void theValueConstraintValidate(ValueConstraint theValueConstraint)
            throws WTPropertyVetoException {
        // The veto carries a PropertyChangeEvent from the current constraint to the rejected null,
        // plus message arguments built from the property's display name.
        if (theValueConstraint == null) {
            Object[] args =
                    {new PropertyDisplayName(CLASSNAME, "theValueConstraint")};
            throw new WTPropertyVetoException("wt.introspection.introspectionResource", "22", args,
                    new PropertyChangeEvent(this, "theValueConstraint", this.theValueConstraint, theValueConstraint));
        }
    }

    // Constructor starts.

    /**
     * Initializes this instance
     *
     * @param type Type descriptor of this object.
     * @param objectId Object identifier of this object.
     * @param valueConstraint Value constraint of this attribute constraint.
     *
     * @exception CSMConstraintException if
     * <code>valueConstraint</code> is <code>null</code>
     */
    public AbstractCSMAttributeConstraintView(int type, wt.fc.ObjectIdentifier objectId, ValueConstraint valueConstraint)
            throws CSMConstraintException, WTException {
        // The veto from setValueConstraint becomes a CSMConstraintException that keeps only its
        // message. The key is assigned only after the constraint is accepted, so a rejected
        // constraint uses no number from the counter.
        super(type, objectId);
        try {
            setValueConstraint(valueConstraint);
            key = nextKey();
        } catch (wt.util.WTPropertyVetoException e) {
            throw new CSMConstraintException(e.getMessage());
        }
    }

    /**
     * Initializes this instance
     *
     * @param valueConstraint Value constraint of this attribute constraint.
     *
     * @exception CSMConstraintException if <code>valueConstraint</code> is <code>null</code>
     */
    public AbstractCSMAttributeConstraintView(ValueConstraint valueConstraint) throws CSMConstraintException {
        // Same validation and key assignment as the constructor above, without the superclass type
        // and identifier.
        try {
            setValueConstraint(valueConstraint);
            key = nextKey();
        } catch (wt.util.WTPropertyVetoException e) {
            throw new CSMConstraintException(e.getMessage());
        }

    }

    /**
     * Initializes this instance.
     *
     * @exception CSMConstraintException
     */
    public AbstractCSMAttributeConstraintView()
            throws CSMConstraintException {
        // Leaves theValueConstraint null until setValueConstraint or readExternal sets it.
        key = nextKey();
    }

    /**
     * The clone shares the same ValueConstraint instance rather than a copy and takes this
     * object's state; the key is not assigned here.
     */
    public Object clone() {
        AbstractCSMAttributeConstraintView cloned =
                (AbstractCSMAttributeConstraintView) super.clone();
        // A null result from the superclass clone is passed on unchanged.
        if (cloned == null) {
            return null;
        }
        cloned.theValueConstraint = theValueConstraint;
        cloned.state = state;
        return cloned;
    }

    /**
     * Marks this <code>AbstractCSMAttributeConstraintView</code> as dirty.
     */
    protected void setStateDirty() {
        // Only the initial state 4 becomes 3; any other state, including 0, is kept.
        if (state == 4) {
            state = 3;
        }
    }

    public boolean isDirty() {
        // For example, state 3 or 1 is dirty, while 4 and 0 are not.
        return state != 4 && state != 0;
    }

    public void update(CloneUpdateable origin) throws WTException {
        // Only state is taken from the origin; key and constraint stay as they are. Any other
        // CloneUpdateable type, and null, fails with WTException.
        if (origin instanceof AbstractCSMAttributeConstraintView) {
            state = ((AbstractCSMAttributeConstraintView) origin).state;
        } else {
            throw new WTException("Update failed: CloneUpdateable object not instance of " + "AbstractCSMAttributeConstraintView");
        }
    }

    public ConstraintDescriptor getConstraintDescriptor(AttributeDefDefaultView contextAttr, java.util.Locale locale) {
        // Returns null when the subclass says the definition is not covered, or when a descriptor
        // setter vetoes a value; only the veto case is logged.
        if (appliesToAttrDef(contextAttr)) {
            ConstraintDescriptor cd = new ConstraintDescriptor();
            try {
                cd.setShortDescription(getShortDescription(locale));
                cd.setLongDescription(getLongDescription(locale));
                cd.setDisplayName(getDisplayName(locale));
                return cd;
            } catch (WTPropertyVetoException pve) {
                logger.error(pve.getLocalizedMessage(), pve);
                return null;
            }
        } else {
            return null;
        }
    }

    public String getShortDescription(java.util.Locale locale) {
        return theValueConstraint.getShortDescription(locale);
    }

    public String getLongDescription(java.util.Locale locale) {
        return theValueConstraint.getLongDescription(locale);
    }

    public String getDisplayName(java.util.Locale locale) {
        return theValueConstraint.getDisplayName(locale);
    }

    public String getLocalizedDisplayString() {
        // Uses the locale of the current WTContext.
        return getDisplayName(WTContext.getContext().getLocale());
    }

    /**
     * Check whether this Constraint applies to the given attribute Definition.
     *
     * @param attrDef the attribute definition to check on
     *
     * @return true if the given Attribute definition could be validated
     */
    public abstract boolean appliesToAttrDef(AttributeDefDefaultView attrDef);

    public boolean isAddValueValid(AttributeContainer vc, AbstractValueView addedValue) throws IBAConstraintException {
        // Values this constraint does not cover count as valid. Covered values are judged by the
        // wrapped constraint, and its exception gets the value and this constraint attached before
        // being rethrown, so callers can see which constraint failed.
        boolean returnValue = true;
        if (appliesTo(vc, addedValue)) {

            try {
                returnValue = theValueConstraint.isAddValueValid(vc, addedValue);
            } catch (IBAConstraintException e) {
                e.setValue(addedValue);
                e.setConstraint(this);
                throw e;
            }
        }
        return returnValue;
    }

    public boolean isUpdateValueValid(AttributeContainer vc, AbstractValueView updateValue) throws IBAConstraintException {
        // Same pattern as isAddValueValid, applied to an updated value.
        boolean returnValue = true;
        if (appliesTo(vc, updateValue)) {

            try {
                returnValue = theValueConstraint.isUpdateValueValid(vc, updateValue);
            } catch (IBAConstraintException e) {
                e.setValue(updateValue);
                e.setConstraint(this);
                throw e;
            }
        }
        return returnValue;
    }

    public boolean isDeleteValueValid(AttributeContainer vc, AbstractValueView deleteValue) throws IBAConstraintException {
        // Same pattern, applied to a value being deleted.
        boolean returnValue = true;
        if (appliesTo(vc, deleteValue)) {

            try {
                returnValue = theValueConstraint.isDeleteValueValid(vc, deleteValue);
            } catch (IBAConstraintException e) {
                e.setValue(deleteValue);
                e.setConstraint(this);
                throw e;
            }
        }
        return returnValue;
    }

    protected boolean appliesTo(AttributeContainer vc, AbstractValueView v) throws IBAConstraintException {
        boolean returnValue = false;
        // Only DefaultAttributeContainer contents are checked. For any other container, or a null
        // value, the constraint does not apply, and the check methods above then return true.
        if (vc instanceof wt.iba.value.DefaultAttributeContainer) {

            if (v == null) {
                return false;
            }
            returnValue = appliesToAttrDef(v.getDefinition());
        }
        return returnValue;
    }

    public boolean isContainerValid(AttributeContainer container) throws IBAConstraintException {
        logger.debug("AbtractCSMAttributeConstraintView.isContainerValid starts");
        // Other container types are reported valid without being inspected.
        if (container instanceof DefaultAttributeContainer) {
            DefaultAttributeContainer ldc = (DefaultAttributeContainer) container;
            AbstractValueView[] values = ldc.getAttributeValues();
            boolean isValid = true;
            // Having isValid in the loop condition stops the loop at the first covered value the
            // wrapped constraint rejects. For example, with values a (covered, valid), b (not
            // covered), c (covered, invalid) and d, the loop checks a and c, skips b, never
            // reaches d, and returns false. An empty array returns true.
            for (int i = 0; isValid && i < values.length; i++) {
                logger.debug("AbtractCSMAttributeConstraintView.isContainerValid inside for loop");
                if (appliesToAttrDef(values[i].getDefinition())) {
                    logger.debug("AbtractCSMAttributeConstraintView.isContainerValid inside if");
                    try {
                        isValid = theValueConstraint.isValueValid(ldc, values[i]);
                    } catch (IBAConstraintException e) {
                        e.setValue(values[i]);
                        e.setConstraint(this);
                        throw e;
                    }
                }
            }
            logger.debug("AbtractCSMAttributeConstraintView.isContainerValid exit for loop");
            return isValid;
        } else {
            logger.debug("AbtractCSMAttributeConstraintView.isContainerValid return true");
            return true;
        }
    }

    /**
     * Returns the state of this element.
     *
     * @return the state of this element.
     */
    public int getState() {
        return this.state;
    }

    /**
     * Sets the state of this element to the argument.
     *
     * @param state the new state of this element.
     */
    public void setState(int state) throws WTPropertyVetoException {
        // Accepts any int without checks; isDirty and setStateDirty decide what it means.
        this.state = state;
    }

    /**
     * Returns a simple key to use to look up a constraint in a Map.
     */
    public int getKey() {
        // Constructors take it from nextKey, readExternal restores the stored one, and setKey may
        // overwrite it with any value, so uniqueness is not enforced here.
        return key;
    }

    public void setKey(int key) throws WTPropertyVetoException {
        this.key = key;
    }

    private boolean readVersion_7437046207084256849L(ObjectInput input, long eid, boolean superReader)
            throws IOException, ClassNotFoundException {
        if (!superReader) {
            super.readExternal(input);
        }
        // Reads the fields in the order writeExternal wrote them. When superReader is true,
        // super.readVersion has already consumed the superclass part, so it is skipped.
        key = input.readInt();
        state = input.readInt();
        theValueConstraint = (ValueConstraint) input.readObject();

        return true;
    }

    /**
     * Returns the next key value to assign to a new instance of <code>AbstractCSMAttributeConstraintView</code>.
     *
     * @see getKey()
     */
    private static synchronized int nextKey(){
        // Synchronized so that concurrent constructors do not get the same number. Post-increment
        // hands out 0, 1, 2 and so on, and wraps to negative values after Integer.MAX_VALUE.
        return nextkey++;
    }

    /**
     * Maintains the next key value.
     *
     * @see nextKey()
     * @see getKey()
     */
    private static int nextkey = 0;

}
