/*
 * Models the master record that change-review iterations point to, holding the required name and
 * upper-case number. It hands out a fresh identification object for identity changes. The
 * organization accessors convert failures into null or a property veto. A factory constructs the
 * object and runs initialize().
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.Changeable;
import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.Serialization;
import com.ptc.windchill.annotations.metadata.StringCase;
import com.ptc.windchill.annotations.metadata.SupportedAPI;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.beans.PropertyChangeEvent;

import wt.fc.IdentificationObject;
import wt.fc.UniquelyIdentified;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainedIdentified;
import wt.org.OrganizationOwnedMaster;
import wt.org.OrganizationServicesHelper;
import wt.org.WTOrganization;
import wt.org.WTPrincipalReference;
import wt.ufid.Federatable;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.Mastered;

/**
 * Name is required with an upper limit of 256, and number is required, upper case, at most 32
 * long, and stored in the indexed column WTCHANGEREVIEWNUMBER. Both are marked changeable via
 * other means.
 */
@GenAsPersistable(
    superClass=ChangeReviewMaster.class,
    interfaces={
        UniquelyIdentified.class,
        OrganizationOwnedMaster.class,
        WTContained.class,
        WTContainedIdentified.class,
        Mastered.class,
        Federatable.class
    },
    serializable=Serialization.EXTERNALIZABLE_BASIC,
    extendable=true,
    tableProperties=@TableProperties(
        compositeIndex1  = "+UPPER(name)",
        compositeIndex2  = "+REVERSE(UPPER(name))",
        compositeIndex3  = "+REVERSE(WTCHANGEREVIEWNUMBER)"
    ),
    properties={
        @GeneratedProperty(
            name="name",
            type=String.class,
            constraints=@PropertyConstraints(
                changeable=Changeable.VIA_OTHER_MEANS,
                required=true,
                upperLimit=256 // max name length
            ),
            supportedAPI=SupportedAPI.PUBLIC
        ),
        @GeneratedProperty(
            name="number",
            type=String.class,
            constraints=@PropertyConstraints(
                changeable=Changeable.VIA_OTHER_MEANS,
                required=true,
                stringCase=StringCase.UPPER_CASE,
                upperLimit=32   // max number length
            ),
            columnProperties=@ColumnProperties(
                columnName="WTCHANGEREVIEWNUMBER",
                index=true
            ),
            supportedAPI=SupportedAPI.PUBLIC
        )
    }
)
public class WTChangeReviewMaster extends _WTChangeReviewMaster {
    static final long serialVersionUID = 1;


    /**
     * Implements the abstract getIdentificationObject method by returning a WTChangeReviewMasterIdentity.
     *
     * @return A WTChangeReviewMasterIdentity object.
     */
    public IdentificationObject getIdentificationObject() throws WTException {
        // Each call builds a new identity object from this master's current values.
        return WTChangeReviewMasterIdentity.newWTChangeReviewMasterIdentity( this );
    }


    public String getOrganizationUniqueIdentifier() {
        try {
            // A WTException is turned into null, so a null result can mean either a failed lookup
            // or no identifier.
            return OrganizationServicesHelper.manager.getOrganizationUniqueIdentifier(this);
        } catch (WTException we) {
            return null;
        }
    }


    public WTOrganization getOrganization() {
        try {
            // If getOrganizationReference() returns null, the resulting NullPointerException is
            // caught and null is returned. A failed cast is not caught.
            return (WTOrganization) getOrganizationReference().getObject();
        } catch (NullPointerException e) {
            return null;
        }
    }


    public void setOrganization(WTOrganization organization) throws WTPropertyVetoException {
        try {
            // Passing null clears the reference. A failure to build the principal reference
            // becomes a veto whose event records the current organization as the old value and the
            // argument as the new one.
            setOrganizationReference(organization != null ? WTPrincipalReference.newWTPrincipalReference(organization) : null);
        } catch (WTException e) {
            throw new WTPropertyVetoException(e, "Could not construct reference to organization", new PropertyChangeEvent(this, "organization", getOrganization(), organization));
        }
    }


    /**
     * Static factory method for creating a WTChangeReviewMaster.
     *
     * @return An initialized WTChangeReviewMaster
     */
    public static WTChangeReviewMaster newWTChangeReviewMaster() throws WTException {
        // initialize() runs before the master is returned; name and number are still to be set by
        // the caller.
        WTChangeReviewMaster wtchangereviewmaster = new WTChangeReviewMaster();
        wtchangereviewmaster.initialize();
        return wtchangereviewmaster;
    }

}
