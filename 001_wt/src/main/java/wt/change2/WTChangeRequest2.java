/*
 * Models a change-request iteration that is tied through a required foreign key to a
 * WTChangeRequest2Master, from which its number and name are derived. Each factory method
 * constructs an object and runs initialize() before returning it; the overloads then set a name or
 * a master reference, turning a property veto into a WTException. The readVersion methods rebuild
 * field state from externalized streams of four different layouts. Each one reads the superclass
 * part first unless the caller already did, sets flexible to false, and then reads this class's
 * values in that layout's fixed order.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.DerivedProperty;
import com.ptc.windchill.annotations.metadata.ForeignKeyRole;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedForeignKey;
import com.ptc.windchill.annotations.metadata.GetAccess;
import com.ptc.windchill.annotations.metadata.IconProperties;
import com.ptc.windchill.annotations.metadata.MyRole;
import com.ptc.windchill.annotations.metadata.OracleTableSize;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.SupportedAPI;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.io.IOException;
import java.io.ObjectInput;

import wt.access.IdentityAccessControlled;
import wt.esi.Releasable;
import wt.fc.EnumeratedTypeUtil;
import wt.fc.ObjectReference;
import wt.inf.container.WTContained;
import wt.pds.PDSObjectInput;
import wt.util.WTException;
import wt.util.WTInvalidParameterException;
import wt.util.WTPropertyVetoException;

/**
 * The versions list holds four stream ids, and each has a readVersion method below whose name
 * carries the same digits, with the leading minus written as an underscore. The master key is
 * required and its getter is private, so the number and name are reached only through the derived
 * properties, which read master>number and master>name.
 */
@GenAsPersistable(
    superClass=ChangeRequest2.class,
    interfaces={FlexibleChangeRequest2.class,WTContained.class,IdentityAccessControlled.class,Releasable.class,WTChangeRequest2TypeInterface.class},
    extendable=true,
    versions={
        -3908304735083318275L,
        8320999273011534481L,
        1794671233590721271L,
        8673444925622660266L
    },
    foreignKeys={
    	@GeneratedForeignKey(
            name="WTChangeRequest2MasterIteration",
            myRole=@MyRole(
                name = "iteration",
                cascade = false
            ),
            foreignKeyRole=@ForeignKeyRole(
                name = "master",
                type = WTChangeRequest2Master.class,
                cascade=false,
                accessors=@PropertyAccessors(
                    getAccess=GetAccess.PRIVATE
                ),
                constraints=@PropertyConstraints(
                    required = true
                )
            )
        )
    },
    derivedProperties={
        @DerivedProperty(
            name="number",
            derivedFrom="master>number",
            supportedAPI=SupportedAPI.PUBLIC
        ),
        @DerivedProperty(
            name="name",
            derivedFrom="master>name",
            supportedAPI=SupportedAPI.PUBLIC
        )
    },
    iconProperties=@IconProperties(
        standardIcon="netmarkets/images/chgreqst.gif",
        openIcon="netmarkets/images/chgreqst.gif"
    ),
    tableProperties=@TableProperties(
	 compositeIndex1  = "+ theCategory + state.state",
	 compositeIndex2  = "+ theCategory + state.state",
	 compositeIndex3  = "+ theCategory + state.state",
	 compositeIndex4  = "thePersistInfo.createStamp",
	 oracleTableSize  = OracleTableSize.LARGE
    )
)
public class WTChangeRequest2 extends _WTChangeRequest2 {
    // This constant is 1 for every layout; the stream layout actually read is chosen by the ids in
    // the annotation's versions list.
    static final long serialVersionUID = 1;


    /**
     * Static factory method for creating a new WTChangeRequest2.
     *
     * @return An initialized WTChangeRequest2
     */
    public static WTChangeRequest2 newWTChangeRequest2() throws WTException {
        // The object is handed back only after initialize() has run, so a caller never sees a
        // bare, constructed-only instance.
        WTChangeRequest2 wtchangerequest2 = new WTChangeRequest2();
        wtchangerequest2.initialize();
        return wtchangerequest2;
    }

    
    /**
     * Static factory method for creating a new WTChangeRequest2.
     *
     * @param the_name The end-user assigned name of the new WTChangeRequest2
     *
     * @return An initialized WTChangeRequest2 with name the_name
     */
    public static WTChangeRequest2 newWTChangeRequest2( String the_name ) throws WTException {
        WTChangeRequest2 wtchangerequest2 = new WTChangeRequest2();
        wtchangerequest2.initialize( the_name );
        return wtchangerequest2;
    }

    // The base initialize() runs before setName, so the name is applied to an already set-up
    // object. A veto from setName is rethrown as a WTException, so callers handle a single
    // exception type.
    protected void initialize( String the_name ) throws WTException {
        initialize();
        try {
            setName(the_name);
        } catch( WTPropertyVetoException e ) {
            throw new WTException( e );
        }
    }

    // This is the factory for a new iteration under an existing master, for example one that
    // already carries a number and name.
    public static WTChangeRequest2 newWTChangeRequest2( WTChangeRequest2Master master ) throws WTException {
        WTChangeRequest2 wtchangerequest2 = new WTChangeRequest2();
        wtchangerequest2.initialize( master );
        return wtchangerequest2;
    }

    // This path fills the required master foreign key, and the derived number and name then come
    // from this master.
    protected void initialize( WTChangeRequest2Master master ) throws WTException {
        initialize();
        try {
            // The master is wrapped in an ObjectReference because the field holds a reference, not
            // the master itself.
            setMasterReference( ObjectReference.newObjectReference( master ) );
        } catch( WTPropertyVetoException e ) {
            throw new WTException( e );
        }
    }

    
    // Reads the layout that has 14 values followed by an attribute container. It returns true to
    // report that the stream was consumed.
    boolean readVersion_3908304735083318275L(ObjectInput input, long readSerialVersionUID, boolean superCalled) throws IOException, ClassNotFoundException {
        // When superCalled is false the superclass state comes first in the stream and must be
        // read before this class's values, or every later read would be misaligned.
        if (!superCalled) {
            super_readExternal_WTChangeRequest2(input);
        }
        // Each of the four readVersion methods sets this, so an object restored through any layout
        // ends up not flexible.
        flexible = false;
        
        // Read values as objects in preparation for translating them below...
        Object tempValueBusinessDecisionSummary = input.readObject();
        // Reads must follow the stream order exactly. This layout holds summary, cycle time,
        // description, need date, non-recurring cost, proposed solution, recurring cost,
        // resolution date, audit, decision category, category, complexity, priority and type
        // reference, which makes 14 objects, or 15 with the container.
        Object tempValueCycleTime = input.readObject();
        Object tempValueDescription = input.readObject();
        Object tempValueNeedDate = input.readObject();
        Object tempValueNonRecurringCostEst = input.readObject();
        Object tempValueProposedSolution = input.readObject();
        Object tempValueRecurringCostEst = input.readObject();
        Object tempValueResolutionDate = input.readObject();
        Object tempValueTheBusinessDecisionAudit = input.readObject();
        Object tempValueTheBusinessDecisionCategory = input.readObject();
        Object tempValueTheCategory = input.readObject();
        Object tempValueTheComplexity = input.readObject();
        Object tempValueTheRequestPriority = input.readObject();
        Object tempValueTypeDefinitionReference = input.readObject();
        // For a PDSObjectInput no container is read, so nothing extra is consumed, and the
        // existing field is left alone further down.
        Object tempValuetheAttributeContainer = (input instanceof PDSObjectInput) ? null : input.readObject();
        
        // Translate the input objects to their associated fields...
        businessDecisionSummary = (String)tempValueBusinessDecisionSummary;
        // A null in the stream stays null through the cast, while an object of any other type
        // throws ClassCastException.
        cycleTime = (java.sql.Timestamp)tempValueCycleTime;
        description = (String)tempValueDescription;
        needDate = (java.sql.Timestamp)tempValueNeedDate;
        nonRecurringCostEst = (String)tempValueNonRecurringCostEst;
        proposedSolution = (String)tempValueProposedSolution;
        recurringCostEst = (String)tempValueRecurringCostEst;
        resolutionDate = (java.sql.Timestamp)tempValueResolutionDate;
        theBusinessDecisionAudit = (BusinessDecisionAudit)tempValueTheBusinessDecisionAudit;
        try {
            // Enumerated values arrive as strings. The generic EnumeratedTypeUtil lookup is tried
            // first, and only if it throws WTInvalidParameterException is the same string passed
            // to the type's own converter.
            theBusinessDecisionCategory = (BusinessDecisionCategory)EnumeratedTypeUtil.toEnumeratedType((String)tempValueTheBusinessDecisionCategory);
        } catch (WTInvalidParameterException e) {
            theBusinessDecisionCategory = (BusinessDecisionCategory)BusinessDecisionCategory.toBusinessDecisionCategory((String)tempValueTheBusinessDecisionCategory);
        }
        try {
            // Uses the same two-step conversion as the decision category. Category is also the
            // leading column of three of the table's composite indexes.
            theCategory = (Category)EnumeratedTypeUtil.toEnumeratedType((String)tempValueTheCategory);
        } catch (WTInvalidParameterException e) {
            theCategory = (Category)Category.toCategory((String)tempValueTheCategory);
        }
        try {
            theComplexity = (Complexity)EnumeratedTypeUtil.toEnumeratedType((String)tempValueTheComplexity);
        } catch (WTInvalidParameterException e) {
            theComplexity = (Complexity)Complexity.toComplexity((String)tempValueTheComplexity);
        }
        try {
            theRequestPriority = (RequestPriority)EnumeratedTypeUtil.toEnumeratedType((String)tempValueTheRequestPriority);
        } catch (WTInvalidParameterException e) {
            theRequestPriority = (RequestPriority)RequestPriority.toRequestPriority((String)tempValueTheRequestPriority);
        }
        typeDefinitionReference = (wt.type.TypeDefinitionReference)tempValueTypeDefinitionReference;
        // This test matches the one used when reading, so the field is assigned only when a
        // container was actually taken from the stream.
        if (!(input instanceof PDSObjectInput)) {
            theAttributeContainer = (wt.iba.value.AttributeContainer) tempValuetheAttributeContainer;
        }
        return true;
    }
    
            
    // Same as the layout above but with no proposed solution, so 13 values and an optional
    // container are read. proposedSolution is not assigned here and keeps whatever value the
    // object already held.
    boolean readVersion8320999273011534481L(ObjectInput input, long readSerialVersionUID, boolean superCalled) throws IOException, ClassNotFoundException {
        if (!superCalled) {
            super_readExternal_WTChangeRequest2(input);
        }
        flexible = false;
        
        // Read values as objects in preparation for translating them below...
        Object tempValueBusinessDecisionSummary = input.readObject();
        Object tempValueCycleTime = input.readObject();
        Object tempValueDescription = input.readObject();
        Object tempValueNeedDate = input.readObject();
        Object tempValueNonRecurringCostEst = input.readObject();
        // The recurring cost follows the non-recurring cost directly, because this layout has no
        // proposed-solution slot between them.
        Object tempValueRecurringCostEst = input.readObject();
        Object tempValueResolutionDate = input.readObject();
        Object tempValueTheBusinessDecisionAudit = input.readObject();
        Object tempValueTheBusinessDecisionCategory = input.readObject();
        Object tempValueTheCategory = input.readObject();
        Object tempValueTheComplexity = input.readObject();
        Object tempValueTheRequestPriority = input.readObject();
        Object tempValueTypeDefinitionReference = input.readObject();
        Object tempValuetheAttributeContainer = (input instanceof PDSObjectInput) ? null : input.readObject();
        
        // Translate the input objects to their associated fields...
        businessDecisionSummary = (String)tempValueBusinessDecisionSummary;
        cycleTime = (java.sql.Timestamp)tempValueCycleTime;
        description = (String)tempValueDescription;
        needDate = (java.sql.Timestamp)tempValueNeedDate;
        nonRecurringCostEst = (String)tempValueNonRecurringCostEst;
        recurringCostEst = (String)tempValueRecurringCostEst;
        resolutionDate = (java.sql.Timestamp)tempValueResolutionDate;
        theBusinessDecisionAudit = (BusinessDecisionAudit)tempValueTheBusinessDecisionAudit;
        try {
            theBusinessDecisionCategory = (BusinessDecisionCategory)EnumeratedTypeUtil.toEnumeratedType((String)tempValueTheBusinessDecisionCategory);
        } catch (WTInvalidParameterException e) {
            theBusinessDecisionCategory = (BusinessDecisionCategory)BusinessDecisionCategory.toBusinessDecisionCategory((String)tempValueTheBusinessDecisionCategory);
        }
        try {
            theCategory = (Category)EnumeratedTypeUtil.toEnumeratedType((String)tempValueTheCategory);
        } catch (WTInvalidParameterException e) {
            theCategory = (Category)Category.toCategory((String)tempValueTheCategory);
        }
        try {
            theComplexity = (Complexity)EnumeratedTypeUtil.toEnumeratedType((String)tempValueTheComplexity);
        } catch (WTInvalidParameterException e) {
            theComplexity = (Complexity)Complexity.toComplexity((String)tempValueTheComplexity);
        }
        try {
            theRequestPriority = (RequestPriority)EnumeratedTypeUtil.toEnumeratedType((String)tempValueTheRequestPriority);
        } catch (WTInvalidParameterException e) {
            theRequestPriority = (RequestPriority)RequestPriority.toRequestPriority((String)tempValueTheRequestPriority);
        }
        typeDefinitionReference = (wt.type.TypeDefinitionReference)tempValueTypeDefinitionReference;
        // The container is assigned only when it was read above, that is, when the input is not a
        // PDSObjectInput.
        if (!(input instanceof PDSObjectInput)) {
            theAttributeContainer = (wt.iba.value.AttributeContainer) tempValuetheAttributeContainer;
        }
        return true;
    }
    

    // This version's stream also carries an explanation need date and a proposed solution. Both
    // must still be read, in place, so that the values after them line up, even though no field is
    // assigned from the explanation need date here.
    boolean readVersion1794671233590721271L(ObjectInput input, long readSerialVersionUID, boolean superCalled) throws IOException, ClassNotFoundException {
        if (!superCalled) {
            super_readExternal_WTChangeRequest2(input);
        }
        flexible = false;
        
        // Read values as objects in preparation for translating them below...
        Object tempValueBusinessDecisionSummary = input.readObject();
        Object tempValueCycleTime = input.readObject();
        Object tempValueDescription = input.readObject();
        Object tempValueExplanationNeedDate = input.readObject();
        Object tempValueNeedDate = input.readObject();
        Object tempValueNonRecurringCostEst = input.readObject();
        Object tempValueProposedSolution = input.readObject();
        Object tempValueRecurringCostEst = input.readObject();
        Object tempValueResolutionDate = input.readObject();
        Object tempValueTheBusinessDecisionAudit = input.readObject();
        Object tempValueTheBusinessDecisionCategory = input.readObject();
        Object tempValueTheCategory = input.readObject();
        Object tempValueTheComplexity = input.readObject();
        Object tempValueTheRequestPriority = input.readObject();
        Object tempValueTypeDefinitionReference = input.readObject();
        // This layout reads 15 values before the optional container, one more than the first
        // layout because of the explanation need date.
        Object tempValuetheAttributeContainer = (input instanceof PDSObjectInput) ? null : input.readObject();
        
        // Translate the input objects to their associated fields...
        businessDecisionSummary = (String)tempValueBusinessDecisionSummary;
        cycleTime = (java.sql.Timestamp)tempValueCycleTime;
        description = (String)tempValueDescription;
        needDate = (java.sql.Timestamp)tempValueNeedDate;
        nonRecurringCostEst = (String)tempValueNonRecurringCostEst;
        proposedSolution = (String)tempValueProposedSolution;
        recurringCostEst = (String)tempValueRecurringCostEst;
        resolutionDate = (java.sql.Timestamp)tempValueResolutionDate;
        theBusinessDecisionAudit = (BusinessDecisionAudit)tempValueTheBusinessDecisionAudit;
        try {
            theBusinessDecisionCategory = (BusinessDecisionCategory)EnumeratedTypeUtil.toEnumeratedType((String)tempValueTheBusinessDecisionCategory);
        } catch (WTInvalidParameterException e) {
            theBusinessDecisionCategory = (BusinessDecisionCategory)BusinessDecisionCategory.toBusinessDecisionCategory((String)tempValueTheBusinessDecisionCategory);
        }
        try {
            theCategory = (Category)EnumeratedTypeUtil.toEnumeratedType((String)tempValueTheCategory);
        } catch (WTInvalidParameterException e) {
            theCategory = (Category)Category.toCategory((String)tempValueTheCategory);
        }
        try {
            theComplexity = (Complexity)EnumeratedTypeUtil.toEnumeratedType((String)tempValueTheComplexity);
        } catch (WTInvalidParameterException e) {
            theComplexity = (Complexity)Complexity.toComplexity((String)tempValueTheComplexity);
        }
        try {
            theRequestPriority = (RequestPriority)EnumeratedTypeUtil.toEnumeratedType((String)tempValueTheRequestPriority);
        } catch (WTInvalidParameterException e) {
            theRequestPriority = (RequestPriority)RequestPriority.toRequestPriority((String)tempValueTheRequestPriority);
        }
        typeDefinitionReference = (wt.type.TypeDefinitionReference)tempValueTypeDefinitionReference;
        if (!(input instanceof PDSObjectInput)) {
            theAttributeContainer = (wt.iba.value.AttributeContainer) tempValuetheAttributeContainer;
        }
        
        return true;
    }
    

    // The newest layout carries only the type info after the superclass part. None of the business
    // fields are read, so they keep the values they held before this call.
    boolean readVersion8673444925622660266L (ObjectInput input, long readSerialVersionUID, boolean superCalled) throws IOException, ClassNotFoundException {
    	if (!superCalled) {
    		super_readExternal_WTChangeRequest2(input);

    	}
    	// Always mark the object as not flexible.
    	flexible = false;

    	// A null value is stored as null; an object of any other type fails the cast with
    	// ClassCastException.
    	Object tempValuetypeInfoWTChangeRequest2 = input.readObject();
    	typeInfoWTChangeRequest2 = (WTChangeRequest2TypeInfo)tempValuetypeInfoWTChangeRequest2;

    	return true;

    }

}
