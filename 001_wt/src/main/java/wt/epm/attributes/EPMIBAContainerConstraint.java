package wt.epm.attributes;

import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.util.Locale;

import wt.fc.NetFactor;
import wt.iba.constraint.AttributeConstraint;
import wt.iba.constraint.ConstraintDescriptor;
import wt.iba.constraint.IBAConstraintException;
import wt.iba.constraint.ValueConstraint;
import wt.iba.constraint.ValueContentConstraint;
import wt.iba.definition.litedefinition.AttributeDefDefaultView;
import wt.iba.value.AttributeContainer;
import wt.iba.value.DefaultAttributeContainer;
import wt.iba.value.litevalue.AbstractValueView;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * This class implements an ValueContainerConstraint
 * @see NetFactor
 * @see AttributeConstraint
 * 
 */
@GenAsUnPersistable(
    interfaces={ 
        NetFactor.class, 
        AttributeConstraint.class, 
        Externalizable.class 
    }, 
    versions={-5081445018040386754L} 
)
public class EPMIBAContainerConstraint extends _EPMIBAContainerConstraint {
    static final long serialVersionUID = 1;


    /**
     * Static method to return a new instance of EPMIBAContainerConstraint
     * @return EPMIBAContainerConstraint
     * @exception WTException
     */
    public static EPMIBAContainerConstraint newEPMIBAContainerConstraint(ValueConstraint vc)
    throws WTException {
        // Every instance is built through initialize(), so the wrapped constraint is set before
        // use.
        EPMIBAContainerConstraint newPMIBAContainerConstraint = new EPMIBAContainerConstraint();
        newPMIBAContainerConstraint.initialize(vc);
        return newPMIBAContainerConstraint;
    }

    /**
     * Sets the wrapped value constraint
     *
     * @exception WTException
     */
    protected void initialize(ValueConstraint vc) throws WTException {
        try {
            // A veto from the setter is rethrown as WTException, which the factory method
            // declares.
            setValueConstraint(vc);
        }
        catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
    }


    /**
     * Gets the object's short description
     *
     * @return String
     */
    public String getShortDescription(Locale locale) {
        // Short description, long description and display name all come from the wrapped
        // constraint.
        return theValueConstraint.getShortDescription(locale);
    }

    /**
     * Gets the object's long description
     *
     * @return String
     */
    @Override
    public String getLongDescription(Locale locale) {
        return theValueConstraint.getLongDescription(locale);
    }

    /**
     * Gets the object's display name
     *
     * @return String
     */
    public String getDisplayName(Locale locale) {
        return theValueConstraint.getDisplayName(locale);
    }


    /**
     * Tests to see if the value applies
     *
     * @return boolean
     * @exception IBAConstraintException
     */
    protected boolean appliesTo(AttributeContainer container, AbstractValueView value)
    throws IBAConstraintException {

        // A null value never applies, so the add, update and delete checks accept it without
        // consulting the wrapped constraint.
        if (value == null) {
            return false;
        } else {
            return appliesToAttrDef(value.getDefinition());
        }
    }

    /**
     * This method tests to see if the value is addable to the
     * container
     *
     * @param container
     * @param value
     * @return boolean
     * @exception IBAConstraintException
     */
    public boolean isAddValueValid(AttributeContainer container, AbstractValueView value)
    throws IBAConstraintException {

        // Values the wrapped constraint does not apply to are accepted by default.
        boolean ok = true;

        if (appliesTo(container, value)) {
            try {
                ok = theValueConstraint.isAddValueValid(container, value);
            } catch (IBAConstraintException e) {
                // Before the exception is rethrown, it is tagged with the value and with this
                // wrapper rather than the inner constraint, so callers see the registered
                // constraint.
                e.setValue(value);
                e.setConstraint(this);
                throw e;
            }
        }

        return ok;
    }

    /**
     * This method tests to see if the value is updatable in the
     * container
     *
     * @param container
     * @param value
     * @return boolean
     * @exception IBAConstraintException
     */
    public boolean isUpdateValueValid(AttributeContainer container, AbstractValueView value)
    throws IBAConstraintException {

        boolean ok = true;

        if (appliesTo(container, value)) {
            try {
                // Update checks follow the same rule as add: they are skipped when the constraint
                // does not apply, and failures are tagged.
                ok = theValueConstraint.isUpdateValueValid(container, value);
            } catch (IBAConstraintException e) {
                e.setValue(value);
                e.setConstraint(this);
                throw e;
            }
        }

        return ok;
    }

    /**
     * This method tests to see if the value is deletable from the
     * container
     *
     * @param container
     * @param value
     * @return boolean
     * @exception IBAConstraintException
     */
    public boolean isDeleteValueValid(AttributeContainer container, AbstractValueView value)
    throws IBAConstraintException {

        boolean ok = true;

        if (appliesTo(container, value)) {
            try {
                // Delete checks follow the same rule as add and update.
                ok = theValueConstraint.isDeleteValueValid(container, value);
            } catch (IBAConstraintException e) {
                e.setValue(value);
                e.setConstraint(this);
                throw e;
            }

        }

        return ok;
    }

    /**
     * Tests to see if the AttributeDefinition passed in as a parameter applies to this constraint
     *
     * @return boolean
     * @param attrDef
     */
    @Override
    public boolean appliesToAttrDef(AttributeDefDefaultView attrDef) {
        // Constraints other than ValueContentConstraint apply to every attribute definition. For a
        // content constraint, the definition names a constraint class, and this wrapper applies
        // only if the wrapped constraint is an instance of that class.
        if (!(theValueConstraint instanceof ValueContentConstraint)) {
            return true;
        } else {
            String attrDefConstraintClass = attrDef.getConstraintClassname();
            // should check to see if the class is the same the constraint is working on.
            try{
                Class valueContentconstraintClass = Class.forName(attrDefConstraintClass);
                return valueContentconstraintClass.isInstance(theValueConstraint);
            }catch(ClassNotFoundException e){
                // If the named class cannot be loaded, the stack trace is printed and the
                // constraint is treated as not applying.
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Gets a constraint descriptor
     *
     * @return ConstraintDescriptor
     */
    @Override
    public ConstraintDescriptor getConstraintDescriptor(AttributeDefDefaultView attrDef, Locale locale){
        // Returns null when the constraint does not apply to the definition, or when a description
        // cannot be set.
        ConstraintDescriptor cd = null;
        if(appliesToAttrDef(attrDef)){
            cd = new ConstraintDescriptor();
            try{
                cd.setShortDescription(getShortDescription(locale));
                cd.setLongDescription(getLongDescription(locale));
                cd.setDisplayName(getDisplayName(locale));
            }catch( WTPropertyVetoException e){
                e.printStackTrace();
                cd = null;
            }

        }
        return cd;
    }

    /**
     * Gets the display name in the current context's locale
     */
    @Override
    public String getLocalizedDisplayString(){
        // The locale is taken from the current WTContext.
        return getDisplayName(WTContext.getContext().getLocale());
    }

    /**
     * Tests every value of the container against the wrapped value constraint
     *
     * @return boolean
     * @param container
     * @exception IBAConstraintException
     */
    public boolean isContainerValid( AttributeContainer container ) throws IBAConstraintException{
        boolean valid = true;
        // Only DefaultAttributeContainer values are checked; any other container is reported
        // valid. The loop stops at the first value the wrapped constraint rejects.
        if(container instanceof DefaultAttributeContainer){
            AbstractValueView[] values = ((DefaultAttributeContainer)container).getAttributeValues();
            for ( int ii = 0;  ii < values.length && valid;  ii++ )  {
                try{
                    valid = theValueConstraint.isValueValid(container, values[ii]);
                }catch (IBAConstraintException e){
                    e.setValue(values[ii]);
                    e.setConstraint(this);
                    throw e;
                }
            }
        }
        return valid;
    }

    @Override
    boolean readVersion_5081445018040386754L(ObjectInput input, long version, boolean skip_super)
    throws IOException,ClassNotFoundException {
        // For this version, the stream holds only the wrapped value constraint.
        theValueConstraint = (ValueConstraint) input.readObject();

        return true;
    }
}
