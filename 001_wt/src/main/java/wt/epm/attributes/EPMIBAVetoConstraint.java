package wt.epm.attributes;

import java.beans.PropertyChangeEvent;
import java.io.InvalidClassException;

import wt.epm.EPMObject;
import wt.epm.util.EPMApplicationVeto;
import wt.fc.EvolvableHelper;
import wt.iba.constraint.IBAConstraintException;
import wt.iba.constraint.ValueMutabilityConstraint;
import wt.iba.value.AttributeContainer;
import wt.iba.value.litevalue.AbstractValueView;
import wt.introspection.PropertyDisplayName;
import wt.pds.PDSObjectInput;
import wt.pds.PDSObjectOutput;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * This class provides a method to determine
 * if a value is valid for the container
 * to which it's being added, via the EPMApplicationVeto
 * @see EPMApplicationVeto
 *
 */

public class EPMIBAVetoConstraint extends ValueMutabilityConstraint implements java.io.Externalizable {

    private static final String RESOURCE = "wt.epm.attributes.attributesResource";

    private static final String CLASSNAME = EPMIBAVetoConstraint.class.getName();

    /**
     * The object whose operations are to be vetoed
     *
     * @serial
     */
    private EPMApplicationVeto decisionMaker;

    /**
     * The holder of the value
     *
     * @serial
     */
    private EPMObject holder;

    static final long serialVersionUID = 1;

    public static final long EXTERNALIZATION_VERSION_UID = 5198052695914759402L;

	protected static final long OLD_FORMAT_VERSION_UID = -2335386256686047107L;

    @Override
    public void writeExternal(java.io.ObjectOutput output)
    throws java.io.IOException {

        // The version UID is written first, so readExternal can choose the matching reader.
        output.writeLong(EXTERNALIZATION_VERSION_UID);

        // Superclass state comes before this class's fields, and the readers expect that order.
        super.writeExternal(output);

        // For PDS output, only the superclass state is stored. The readers skip decisionMaker and
        // holder under the same PDS test, so both sides must change together.
        if(!(output instanceof PDSObjectOutput)) {
            output.writeObject(decisionMaker);
            output.writeObject(holder);
        }
    }

    @Override
    public void readExternal(java.io.ObjectInput input)
    throws java.io.IOException,
           ClassNotFoundException {

        // The UID is read first, mirroring writeExternal.
        long readExtVersionUID = input.readLong();

        readVersion(this,input,readExtVersionUID,false,false);
    }

    protected boolean readVersion ( EPMIBAVetoConstraint thisObj,java.io.ObjectInput input,long readExtVersionUID,boolean skipSuper,boolean strict)
    throws java.io.IOException, ClassNotFoundException {

        boolean skipSuperFlag = skipSuper;

        // The current format is read directly. Any other UID goes to readOldVersion, and for PDS
        // input a rewrite of the stored blob is then requested so it is saved in the current
        // format.
        if ( (readExtVersionUID == EXTERNALIZATION_VERSION_UID)) {
            return readVersion5198052695914759402L ( input, readExtVersionUID,strict);
        }
        else skipSuperFlag = readOldVersion ( input, readExtVersionUID,skipSuper,strict);

        if (input instanceof PDSObjectInput) EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();

        return skipSuperFlag;

    }

    private boolean readOldVersion ( java.io.ObjectInput input, long readExtVersionUID,boolean skipSuper,boolean strict)
    throws java.io.IOException, ClassNotFoundException {

        boolean skipSuperFlag = true;

        // The old format holds only decisionMaker and holder, with no superclass state before
        // them.
        if ((readExtVersionUID == OLD_FORMAT_VERSION_UID)) {

			this.decisionMaker = (EPMApplicationVeto) input.readObject();
			this.holder = (EPMObject) input.readObject();

		} else {
			// With strict set, an unknown UID fails. Otherwise the UID is offered to the
			// superclass reader as one of its own versions.
			if (strict)
				throw new InvalidClassException(CLASSNAME,
						"Local class not compatible: "
								+ "stream classdesc externalizationVersionUID="
								+ readExtVersionUID
								+ " local class externalizationVersionUID="
								+ EXTERNALIZATION_VERSION_UID);

            skipSuperFlag = super.readVersion(this,input,readExtVersionUID,false,false);

            // If the superclass read only its own state, this class's part follows with its own
            // version UID. That UID is read strictly, so an unknown one fails. The UID
            // 957977401221134810L is excluded from this follow-on read.
            if ( (skipSuperFlag) && !skipSuper && (readExtVersionUID != 957977401221134810L) )
            {
                    readVersion(this,input, input.readLong(), false, true);
            }
        }

        return skipSuperFlag;

    }

    public String getConceptualClassname() {
        return CLASSNAME;
    }

    /**
     * Gets the decisionMaker variable
     *
     * @return EPMApplicationVeto
     */
    protected EPMApplicationVeto getDecisionMaker() {
        return decisionMaker;
    }

    /**
     * Sets the decisionMaker variable
     *
     * @param decisionMaker
     */
    protected void setDecisionMaker(EPMApplicationVeto decisionMaker)
   throws WTPropertyVetoException {
        decisionMakerValidate(decisionMaker);
        this.decisionMaker = decisionMaker;
    }

    private void decisionMakerValidate(EPMApplicationVeto decisionMaker)
    throws WTPropertyVetoException {
        // Null is rejected with a property veto that carries the old and new values in its change
        // event.
        if (decisionMaker == null) {
            Object nargs[] = { new PropertyDisplayName(CLASSNAME, "decisionMaker") };
            PropertyChangeEvent pce = new PropertyChangeEvent(this, "decisionMaker", this.decisionMaker, decisionMaker);
            throw new WTPropertyVetoException("wt.introspection.introspectionResource", "22", nargs, pce);
        }
    }

    /**
     * Gets the holder variable
     *
     * @return EPMObject
     */
    protected EPMObject getHolder() {
        return holder;
    }

    /**
     * Sets the holder variable
     *
     * @param holder
     */
    protected void setHolder(EPMObject holder)
    throws wt.util.WTPropertyVetoException {
        holderValidate(holder);
        this.holder = holder;
    }

    private void holderValidate(EPMObject holder)
    throws WTPropertyVetoException {
        // Null holders are rejected the same way as a null decisionMaker.
        if (holder == null) {
            Object nargs[] = { new PropertyDisplayName(CLASSNAME, "holder") };
            PropertyChangeEvent pce = new PropertyChangeEvent(this, "holder", this.holder, holder);
            throw new WTPropertyVetoException("wt.introspection.introspectionResource", "22", nargs, pce);
        }
    }

    /**
     * Method used to instantiate a new EPMIBAVetoConstraint
     *
     * @param holder
     * @return EPMIBAVetoConstraint
     * @exception WTException
     */
    public static EPMIBAVetoConstraint newEPMIBAVetoConstraint(EPMObject holder) throws WTException {
        EPMIBAVetoConstraint constraint = new EPMIBAVetoConstraint();
        constraint.initialize(holder);
        return constraint;
    }

    /**
     * This method initializes a new EPMIBAVetoConstraint
     *
     * @exception WTException The default exception for WT java code
     */
    protected void initialize(EPMObject holder) throws WTException {
        // Fields are assigned directly here, bypassing the null checks in setHolder and
        // setDecisionMaker.
        this.holder = holder;
        this.decisionMaker = EPMApplicationVeto.newEPMApplicationVeto();
    }

    /**
     * This method tests an AbstractValueView object to see if it can be
     * added.
     *
     * @param container Instance of AttributeContainer
     * @param value Instance of AtrributeValue
     * @return boolean
     * @exception IBAConstraintException
     */
    @Override
    public boolean isAddValueValid(AttributeContainer container, AbstractValueView value) throws IBAConstraintException {
        // Checks to see if we allow adding to the element
        try {
            // vetoOperation throws when the application forbids "add.iba" on the holder; otherwise
            // the add is allowed. The container and value are not consulted.
            decisionMaker.vetoOperation(holder, "add.iba");
            return true;
        } catch (WTException e) {
            throw new IBAConstraintException(e);
        }
    }

    /**
     * This method tests an AbstractValueView object to see if it can be
     * updated.
     *
     * @param container Instance of AttributeContainer
     * @param value Instance of AtrributeValue
     * @return boolean
     * @exception IBAConstraintException
     */
    @Override
    public boolean isUpdateValueValid(AttributeContainer container, AbstractValueView value) throws IBAConstraintException {
        // Checks to see if we allow modifying the element
        try {
            // Same rule as add, for the "modify.iba" operation.
            decisionMaker.vetoOperation(holder, "modify.iba");
            return true;
        } catch (WTException e) {
            throw new IBAConstraintException(e);
        }
    }

    /**
     * This method tests an AbstractValueView object to see if it can be
     * deleted.
     *
     * @param container Instance of AttributeContainer
     * @param value Instance of AtrributeValue
     * @return boolean
     * @exception IBAConstraintException
     */
    @Override
    public boolean isDeleteValueValid(AttributeContainer container, AbstractValueView value) throws IBAConstraintException {
        // Checks to see if we allow deleting from the element
        try {
            // Same rule as add, for the "delete.iba" operation.
            decisionMaker.vetoOperation(holder, "delete.iba");
            return true;
        } catch (WTException e) {
            throw new IBAConstraintException(e);

        }
    }

    /**
     *
     * @see ValueMutabilityConstraint#isValueValid(AttributeContainer, AbstractValueView)
     */
    @Override
    public boolean isValueValid( AttributeContainer container, AbstractValueView value ) throws IBAConstraintException {
        return super.isValueValid( container, value );
    }

    /**
     *
     * @see ValueMutabilityConstraint#isCreatable()
     */
    @Override
    public boolean isCreatable()
    {
        return super.isCreatable();
    }

    private boolean readVersion5198052695914759402L ( java.io.ObjectInput input,long readExtVersionUID,boolean skipSuper)
    throws java.io.IOException, ClassNotFoundException {

        boolean skipSuperFlag = skipSuper;

        if(!skipSuperFlag) super.readExternal(input);
        // PDS input holds no decisionMaker or holder, matching writeExternal, so both keep
        // whatever values they already had.
        if(!(input instanceof PDSObjectInput)) {
            this.decisionMaker = (EPMApplicationVeto) input.readObject();
            this.holder = (EPMObject) input.readObject();
        }

        return true;
    }
}
