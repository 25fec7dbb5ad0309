/*
 * Defines a persistable change-issue object whose number and name are derived from a required
 * master, and restores its fields from any of four stored layouts. Callers get instances through
 * the newWTChangeIssue factories, which construct the object and then run one initialize overload.
 * The name variant runs the no-arg initialize before setting the name. Each readVersion method
 * reads, in a fixed order, the objects one layout holds, optionally after the superclass fields.
 * Stored strings are turned back into category, confirmation-category and priority values along
 * the way. The fourth layout is read exactly like the third.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.DerivedProperty;
import com.ptc.windchill.annotations.metadata.ForeignKeyRole;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedForeignKey;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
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
import java.sql.Timestamp;

import wt.access.IdentityAccessControlled;
import wt.fc.EnumeratedTypeUtil;
import wt.iba.value.AttributeContainer;
import wt.inf.container.WTContained;
import wt.pds.PDSObjectInput;
import wt.type.TypeDefinitionReference;
import wt.util.WTException;
import wt.util.WTInvalidParameterException;
import wt.util.WTPropertyVetoException;

/**
 * The persistence annotation declares two extra properties, with theConfirmationAudit mapped to
 * column B. It also declares a required, non-cascading link to WTChangeIssueMaster whose getter is
 * private, and number and name derived from that master. Its four version ids reappear as the
 * readVersion method suffixes, with a leading minus written as an underscore.
 */
@GenAsPersistable
(
    depthLock      = 9,
    superClass     = ChangeConcern.class,
    interfaces     = {FlexibleChangeIssue.class,WTContained.class,IdentityAccessControlled.class, WTChangeIssueTypeInterface.class },
    extendable     = true,
    versions       = { 1286821023030838339L, 1591932579490818023L, -899059503475807949L, 3484508342067052905L },
    properties     = {
                          @GeneratedProperty( name="theConfirmationCategory",type=ConfirmationCategory.class),
                          @GeneratedProperty( name="theConfirmationAudit",type=ConfirmationAudit.class, columnProperties=@ColumnProperties(columnName = "B"))
                     },
    foreignKeys =
    {
        @GeneratedForeignKey(
            name="WTChangeIssueMasterIteration",
           foreignKeyRole       = @ForeignKeyRole(
                                     name="master",
                                     type=WTChangeIssueMaster.class,
                                     constraints  = @PropertyConstraints(required=true),
                                     accessors = @PropertyAccessors(getAccess=GetAccess.PRIVATE),
                                     cascade      = false),
            myRole               = @MyRole(name="iteration", cascade=false)
        )
    },
    derivedProperties = {
        @DerivedProperty(name="number", derivedFrom="master>number", supportedAPI=SupportedAPI.PUBLIC),
        @DerivedProperty(name="name", derivedFrom="master>name", supportedAPI=SupportedAPI.PUBLIC)
    },
    tableProperties = @TableProperties(compositeIndex1 = "+ theCategory + state.state",
                                       compositeIndex2 = "+ theCategory + state.state",
                                       compositeIndex3 = "+ theCategory + state.state",
                                       compositeIndex4 = "thePersistInfo.createStamp",
                                       oracleTableSize  = OracleTableSize.LARGE),
    iconProperties =  @IconProperties (standardIcon = "netmarkets/images/probrpt.gif", openIcon = "netmarkets/images/probrpt.gif")
)
public class WTChangeIssue extends _WTChangeIssue
{
    static final long serialVersionUID = 1;

    /**
     * Construct, initialize, and return a new WTChangeIssue object with no initial name provided.
     * @return a new WTChangeIssue object having no name.
     **/
    public static WTChangeIssue newWTChangeIssue() throws WTException
    {
        // Construction and initialization are split so each factory can pick which initialize
        // overload runs; here it is the inherited no-arg one.
        WTChangeIssue obj = new WTChangeIssue();
        obj.initialize();
        return obj;
    }

    /**
     * Construct, initialize, and return a new WTChangeIssue object with the provided initial name.
     * @param name the name to be associated with this new WTChangeIssue object
     * @return a new WTChangeIssue object having the provided name.
     **/
    public static WTChangeIssue newWTChangeIssue(String name) throws WTException
    {
        WTChangeIssue obj = new WTChangeIssue();
        obj.initialize(name);
        return obj;
    }

    /**
     * Initialize this WTChangeIssue object with the provided initial name.
     * @param name the name to be associated with this WTChangeIssue object
     **/
    protected void initialize(String name) throws WTException
    {
        // The no-arg initialization runs first, so the name is applied to an object whose base
        // state is already set up.
        initialize();

        try
        {
            setName(name);
        }
        catch (WTPropertyVetoException wtpve)
        {
            // A rejected name surfaces as a WTException wrapping the veto, so callers of the
            // factory handle only WTException.
            throw new WTException(wtpve);
        }
    }

    /**
     * Construct, initialize, and return a new WTChangeIssue object for the provided WTChangeIssueMaster object.
     * @param master the WTChangeIssueMaster object passed to initialization
     * @return a new WTChangeIssue object.
     **/
    public static WTChangeIssue newWTChangeIssue( WTChangeIssueMaster master ) throws WTException
    {
        WTChangeIssue obj = new WTChangeIssue();
        // Unlike the other two factories, this one does not run the no-arg initialize. The hook it
        // calls is empty in this class, so the master goes unused unless a subclass overrides it.
        obj.initialize( master );
        return obj;
    }

    /**
     * Initialization hook for the provided WTChangeIssueMaster object; does nothing here.
     * @param master the WTChangeIssueMaster object
     **/
    protected void initialize( WTChangeIssueMaster master ) throws WTException
    {
    }

    /**
     * Reads the persistent form of a WTChangeIssue instance.
     **/
    boolean readVersion1286821023030838339L(ObjectInput input, long readVersion, boolean passThruMode) throws IOException, ClassNotFoundException
    {
        // read in the superclass's fields
        if (!passThruMode)
            super_readExternal_WTChangeIssue(input);
        // Every reader clears flexible, whatever the stored layout held.
        flexible = false;

        // Fields must be read in exactly the order this layout was written. Reordering or dropping
        // one call shifts every later value onto the wrong field and usually fails the cast. This
        // layout holds 10 objects after the superclass fields, or 9 from PDS input.
        cycleTime = (Timestamp)input.readObject();

        description = (String)input.readObject();

        requester = (String)input.readObject();

        resolutionDate = (Timestamp)input.readObject();

        String obj0 = (String)input.readObject();
        try
        {
            // The stored string is first resolved generically; if that lookup rejects it with
            // WTInvalidParameterException, the catch falls back to Category.toCategory on the same
            // string.
            theCategory = (Category)EnumeratedTypeUtil.toEnumeratedType(obj0);
        }
        catch ( WTInvalidParameterException ex )
        {
            theCategory = Category.toCategory( obj0 );
        }

        theConfirmationAudit = (ConfirmationAudit)input.readObject();

        String obj2 = (String)input.readObject();
        try
        {
            // Confirmation category uses the same two-step conversion, falling back to
            // ConfirmationCategory.toConfirmationCategory.
            theConfirmationCategory = (ConfirmationCategory)EnumeratedTypeUtil.toEnumeratedType(obj2);
        }
        catch ( WTInvalidParameterException ex )
        {
            theConfirmationCategory = ConfirmationCategory.toConfirmationCategory( obj2 );
        }

        String obj3 = (String)input.readObject();
        try
        {
            // Priority uses the same two-step conversion, falling back to
            // IssuePriority.toIssuePriority.
            theIssuePriority = (IssuePriority)EnumeratedTypeUtil.toEnumeratedType(obj3);
        }
        catch ( WTInvalidParameterException ex )
        {
            theIssuePriority = IssuePriority.toIssuePriority( obj3 );
        }

        // typeDefinitionReference is read for every input; only the attribute container after it
        // depends on the input kind.
        typeDefinitionReference = (TypeDefinitionReference)input.readObject();

        // Read in theAttributeContainer unless reading from a PDS input
        if (!(input instanceof PDSObjectInput))
            theAttributeContainer = (AttributeContainer)input.readObject();
        return true;
    }


    /**
     * Reads the persistent form of a WTChangeIssue instance.
     **/
    boolean readVersion1591932579490818023L(ObjectInput input, long readVersion, boolean passThruMode) throws IOException, ClassNotFoundException
    {
        // read in the superclass's fields
        if (!passThruMode)
            super_readExternal_WTChangeIssue(input);
        flexible = false;

        // This layout matches the previous one except for two extra objects after description, so
        // it holds 12 objects after the superclass fields, or 11 from PDS input.
        cycleTime = (Timestamp)input.readObject();

        description = (String)input.readObject();

        // skip two values that are not kept
        input.readObject();

        input.readObject();

        requester = (String)input.readObject();

        resolutionDate = (Timestamp)input.readObject();

        // Category, confirmation category and priority use the same generic-then-specific string
        // conversion as the older layout.
        String obj0 = (String)input.readObject();
        try
        {
            theCategory = (Category)EnumeratedTypeUtil.toEnumeratedType(obj0);
        }
        catch ( WTInvalidParameterException ex )
        {
            theCategory = Category.toCategory( obj0 );
        }

        theConfirmationAudit = (ConfirmationAudit)input.readObject();

        String obj2 = (String)input.readObject();
        try
        {
            theConfirmationCategory = (ConfirmationCategory)EnumeratedTypeUtil.toEnumeratedType(obj2);
        }
        catch ( WTInvalidParameterException ex )
        {
            theConfirmationCategory = ConfirmationCategory.toConfirmationCategory( obj2 );
        }

        String obj3 = (String)input.readObject();
        try
        {
            theIssuePriority = (IssuePriority)EnumeratedTypeUtil.toEnumeratedType(obj3);
        }
        catch ( WTInvalidParameterException ex )
        {
            theIssuePriority = IssuePriority.toIssuePriority( obj3 );
        }

        typeDefinitionReference = (TypeDefinitionReference)input.readObject();

        // Read in theAttributeContainer unless reading from a PDS input
        if (!(input instanceof PDSObjectInput))
            theAttributeContainer = (AttributeContainer)input.readObject();
        return true;
    }


    /**
     * Reads the persistent form of a WTChangeIssue instance.
     **/
    boolean readVersion_899059503475807949L(ObjectInput input, long readVersion, boolean passThruMode) throws IOException, ClassNotFoundException
    {
        // read in the superclass's fields
        if (!passThruMode)
            super_readExternal_WTChangeIssue(input);
        flexible = false;

        // This layout reads only three objects of its own: the confirmation audit, the
        // confirmation category string and the type-info object. Fields such as description and
        // priority are not read here, and no attribute container is read for any input.
        theConfirmationAudit = (ConfirmationAudit)input.readObject();

        String obj2 = (String)input.readObject();
        try
        {
            theConfirmationCategory = (ConfirmationCategory)EnumeratedTypeUtil.toEnumeratedType(obj2);
        }
        catch ( WTInvalidParameterException ex )
        {
            theConfirmationCategory = ConfirmationCategory.toConfirmationCategory( obj2 );
        }

        // The value read here must be a WTChangeIssueTypeInfo; any other type in the stream fails
        // with ClassCastException.
        typeInfoWTChangeIssue = (WTChangeIssueTypeInfo)input.readObject();
        return true;
    }

    /**
     * Reads the persistent form of a WTChangeIssue instance.
     **/
    boolean readVersion3484508342067052905L(ObjectInput input, long readVersion, boolean passThruMode) throws IOException, ClassNotFoundException
    {
        // The fourth layout has the same stream shape as the third, so it delegates with all
        // arguments unchanged. A change to that format made in the third reader applies to both.
        return readVersion_899059503475807949L(input, readVersion, passThruMode);
    }


}
