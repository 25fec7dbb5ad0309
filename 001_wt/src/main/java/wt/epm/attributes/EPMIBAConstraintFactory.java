package wt.epm.attributes;

import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.Serializable;
import java.util.Vector;

import wt.epm.EPMAuthoringAppType;
import wt.epm.EPMDocument;
import wt.epm.EPMObject;
import wt.fc.PersistenceHelper;
import wt.iba.constraint.AbstractConstraintGroupFactory;
import wt.iba.constraint.ConstraintGroup;
import wt.iba.constraint.IBAConstraintException;
import wt.iba.constraint.Immutable;
import wt.iba.value.IBAHolder;
import wt.util.WTException;

/**
 * This class supplies the IBA constraint group for EPM objects.
 * @see ConstraintGroup
 */
@GenAsUnPersistable(superClass=AbstractConstraintGroupFactory.class, interfaces={Externalizable.class}, versions={7535684327190336346L})
public class EPMIBAConstraintFactory extends _EPMIBAConstraintFactory {


    static final long serialVersionUID = 1;

    /**
     * Returns an instance of EPMIBAConstraintFactory.
     * @return EPMIBAConstraintFactory
     */
    public static EPMIBAConstraintFactory newEPMIBAConstraintFactory()
    throws WTException {
        // Construction always goes through initialize(), so a subclass that overrides it has its
        // setup run before the factory is returned.
        EPMIBAConstraintFactory factory = new EPMIBAConstraintFactory();
        factory.initialize();
        return factory;
    }

    /**
     * Method to return specific Constraints for each valueholder.
     * This method checks whether the object being checked for IBAs
     * is an instance of EPMObject.
     *
     * @param holder The WTObject being checked for IBAs
     * @param data the IBA data to be checked
     *
     * @see IBAHolder
     */
    @SuppressWarnings("unchecked")
    public ConstraintGroup getConstraintGroup(IBAHolder holder, Object data) throws IBAConstraintException {
        // Holders that are not EPMObjects get null rather than an empty group.
        ConstraintGroup cg = null;
        if (holder instanceof EPMObject) {
        	cg = new ConstraintGroup();
            try {
                // Every EPMObject holder gets the veto constraint, which asks the application veto
                // before any IBA value is added, updated or deleted.
                cg.addConstraint(EPMIBAContainerConstraint.newEPMIBAContainerConstraint(
                         EPMIBAVetoConstraint.newEPMIBAVetoConstraint((EPMObject)holder)));
                // The immutability constraint is left out when the data is an
                // EditFileBasedAttributes marker, or a Vector holding one.
                if(!hasEPMSecretKey(data)) {
                    // Only persistent Pro/ENGINEER family instances and generics are made
                    // immutable.
                    if(isProEFamilyInstance(holder)) {
                        cg.addConstraint(EPMIBAContainerConstraint.newEPMIBAContainerConstraint(
                           Immutable.newImmutable()));
                    }
                }
            } catch (WTException e) {
                // Failures building either constraint are rethrown as IBAConstraintException, the
                // only checked exception this method declares.
                throw new IBAConstraintException(e);
            }

        }
        return cg;
    }

    /**
     * This method initializes a new instance of EPMIBAConstraintFactory;
     * there is nothing to set up.
     */

    protected void initialize() {};

    @Override
    boolean readVersion7535684327190336346L(ObjectInput input, long readExtVersionUID, boolean skipSuper)
    throws IOException, ClassNotFoundException {
        // When skipSuper is true, the superclass state has already been read, and reading it again
        // would misalign the stream.
        if (!skipSuper) {
            super_readExternal_EPMIBAConstraintFactory(input);
        }
        return true;
    }

    /**
     * This method tests to see if the holder is an EPMObject
     * authored with Pro/ENGINEER.  Any other holder returns false.
     *
     * @param holder The holder whose author will be tested.
     */
    protected boolean isAuthorProE( IBAHolder holder ) {
        if (holder instanceof EPMObject) {
            EPMAuthoringAppType authorApp1 = ((EPMObject)holder).getAuthoringApplication();
            EPMAuthoringAppType authorApp2 = EPMAuthoringAppType.toEPMAuthoringAppType("PROE");
            // The holder's authoring application is compared with the type looked up by the "PROE"
            // key.
            return authorApp1.equals(authorApp2);
        } else {
            return false;
        }
    }

    /**
     * This method tests to see if the holder is of the correct
     * authoring application type, object type, and is persistent.
     *
     * @param holder The holder whose author will be tested.
     * @exception WTException
     */
    protected boolean isProEFamilyInstance( IBAHolder holder ) throws WTException {
    	// All conditions must hold. The checks short-circuit, so isPersistent is only called for
    	// Pro/ENGINEER documents.
    	if(holder instanceof EPMDocument && isAuthorProE(holder) && PersistenceHelper.isPersistent(holder) &&
                (((EPMDocument)holder).isInstance() || ((EPMDocument)holder).isGeneric())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Marker class; when passed as the IBA data, family objects
     * do not get the immutability constraint.
     */
    @SuppressWarnings("serial")
    public static class EditFileBasedAttributes
    implements Serializable {
    }

    /**
     * Tests to see if the provided object is or contains an instance of EditFileBasedAttributes.
     * @param o Object to test.
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    private boolean hasEPMSecretKey(Object o) {
        if (o instanceof EditFileBasedAttributes) {
            return true;
        } else if (o instanceof Vector) {

            // Only the Vector's direct elements are checked. Null data, or any other collection
            // type, yields false.
            for (int i = 0; i < ((Vector)o).size(); i++) {
                if (((Vector)o).elementAt(i) instanceof EditFileBasedAttributes) {
                    return true;
                }
            }

        }

        return false;
    }

}
