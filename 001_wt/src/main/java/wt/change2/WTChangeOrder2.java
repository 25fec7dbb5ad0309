package wt.change2;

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
import wt.esi.Releasable;
import wt.fc.EnumeratedTypeUtil;
import wt.iba.value.AttributeContainer;
import wt.inf.container.WTContained;
import wt.pds.PDSObjectInput;
import wt.type.TypeDefinitionInfo;
import wt.type.TypeDefinitionReference;
import wt.type.Typed;
import wt.util.WTException;
import wt.util.WTInvalidParameterException;
import wt.util.WTPropertyVetoException;

/**
 * Description must be 1 to 4000 characters and complexity is required. Each entry in versions
 * pairs with a readVersion method; a negative one is named with an underscore.
 */
@GenAsPersistable
(
    superClass      =   ChangeOrder2.class,
    interfaces      =   {FlexibleChangeOrder2.class, Typed.class, Releasable.class, WTContained.class,IdentityAccessControlled.class, WTChangeOrder2TypeInterface.class },
    extendable      =   true,
    versions        =   {4065653265209886236L, 3379713975629216131L, -2164569230847344760L},
    properties      =   {
                            @GeneratedProperty(
                                name             =    "description",
                                type             =    String.class,
                                supportedAPI     =    SupportedAPI.PUBLIC,
                                javaDoc          =    "An end-user provided statement to describe this WTChangeOrder.",
                                constraints      =    @PropertyConstraints(
                                                        lowerLimit   =   1,
                                                        upperLimit   =   4000
                                                     )
                            ),
                            @GeneratedProperty(name = "cycleTime", type = Timestamp.class),
                            @GeneratedProperty(
                                    name            =   "theChangeNoticeComplexity",
                                    supportedAPI    =   SupportedAPI.PUBLIC,
                                    constraints     =   @PropertyConstraints(
                                                            required = true
                                                        ),
                                    type = ChangeNoticeComplexity.class
                            )
                        },
    foreignKeys =
    {
        @GeneratedForeignKey(
            name="WTChangeOrder2MasterIteration",
           foreignKeyRole       = @ForeignKeyRole(
                                     name="master",
                                     type=WTChangeOrder2Master.class,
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
    tableProperties = @TableProperties(compositeIndex1 = "+ state.state",
                                       compositeIndex2 = "+ state.state",
                                       compositeIndex3 = "+ state.state",
                                       compositeIndex4 = "thePersistInfo.createStamp",
                                       oracleTableSize  = OracleTableSize.LARGE),
    iconProperties =  @IconProperties (standardIcon = "netmarkets/images/chgnotice.gif", openIcon = "netmarkets/images/chgnotice.gif")
)
public class WTChangeOrder2 extends _WTChangeOrder2
{
    static final long serialVersionUID = 1;

    /**
     * Construct, initialize, and return a new WTChangeOrder2 object with no initial name provided.
     * @return a new WTChangeOrder2 object having no name.
     **/
    public static WTChangeOrder2 newWTChangeOrder2() throws WTException
    {
        WTChangeOrder2 obj = new WTChangeOrder2();
        obj.initialize();
        return obj;
    }

    /**
     * Construct, initialize, and return a new WTChangeOrder2 object with the provided initial name.
     * @param name the name to be associated with this new WTChangeOrder2 object
     * @return a new WTChangeOrder2 object having the provided name.
     **/
    public static WTChangeOrder2 newWTChangeOrder2(String name) throws WTException
    {
        WTChangeOrder2 obj = new WTChangeOrder2();
        obj.initialize(name);
        return obj;
    }

    /**
     * Initialize this WTChangeOrder2 object with the provided initial name.
     * @param name the name to be associated with this WTChangeOrder2 object
     **/
    protected void initialize(String name) throws WTException
    {
        // The base initialize() runs before the name is set.
        initialize();

        try
        {
            setName(name);
        }
        catch (WTPropertyVetoException wtpve)
        {
            // A vetoed name is wrapped, so the factory throws only WTException.
            throw new WTException(wtpve);
        }
    }

    /**
     * Construct, initialize, and return a new WTChangeOrder2 object for the provided WTChangeOrder2Master object.
     * @param master the WTChangeOrder2Master object passed to initialization
     * @return a new WTChangeOrder2 object.
     **/
    public static WTChangeOrder2 newWTChangeOrder2(WTChangeOrder2Master master) throws WTException
    {
        WTChangeOrder2 obj = new WTChangeOrder2();
        // The master hook below is empty, so this factory neither calls initialize() nor links the
        // master.
        obj.initialize(master);
        return obj;
    }

    /**
     * Initialization hook for the provided WTChangeOrder2Master object; does nothing here.
     * @param master the WTChangeOrder2Master object
     **/
    protected void initialize(WTChangeOrder2Master master) throws WTException
    {
    }

    // --------------- Typed Attributes/Methods ----------------
    public TypeDefinitionInfo getTypeDefinitionInfo()
    {
        // The Typed methods hold no type data here: the getters return null and setValue ignores
        // its arguments.
        return null;
    }
    public Object getValue()
    {
        return null;
    }
    public void setValue(String namespace, String value)
    {
    }

    /**
     * Flexible type id path of this object; always null here.
     * @return null
     **/
    public String getFlexTypeIdPath()
    {
        return null;
    }

    /**
     * Reads the persistent form of a WTChangeOrder2 instance.
     **/
    boolean readVersion4065653265209886236L(ObjectInput input, long readVersion, boolean passThruMode) throws IOException, ClassNotFoundException
    {
        // read in the superclass's fields
        if (!passThruMode)
            super_readExternal_WTChangeOrder2(input);
        // Every reader resets flexible to false, whatever the stream holds.
        flexible = false;

        // Reads must follow this version's write order. A value read out of place shifts every
        // later field.
        cycleTime = (Timestamp)input.readObject();

        description = (String)input.readObject();

        needDate = (Timestamp)input.readObject();

        resolutionDate = (Timestamp)input.readObject();

        // Complexity is stored as a string. The internal form is tried first, then the type's own
        // lookup on WTInvalidParameterException.
        String obj0 = (String)input.readObject();
        try
        {
            theChangeNoticeComplexity = (ChangeNoticeComplexity)EnumeratedTypeUtil.toEnumeratedType(obj0);
        }
        catch ( WTInvalidParameterException ex )
        {
            theChangeNoticeComplexity = ChangeNoticeComplexity.toChangeNoticeComplexity( obj0 );
        }

        // This layout reads no typeInfoWTChangeOrder2, so that field keeps its initial value.
        typeDefinitionReference = (TypeDefinitionReference)input.readObject();

        // Read in theAttributeContainer unless reading from a PDS input
        if (!(input instanceof PDSObjectInput))
            theAttributeContainer = (AttributeContainer)input.readObject();
        return true;
    }


    /**
     * Reads the persistent form of a WTChangeOrder2 instance.
     **/
    boolean readVersion3379713975629216131L(ObjectInput input, long readVersion, boolean passThruMode) throws IOException, ClassNotFoundException
    {
        // read in the superclass's fields
        if (!passThruMode)
            super_readExternal_WTChangeOrder2(input);
        flexible = false;

        cycleTime = (Timestamp)input.readObject();

        description = (String)input.readObject();

        // skip a value that is not kept
        input.readObject();

        // needDate sits between two discarded values. Both skip reads must stay to keep the stream
        // aligned.
        needDate = (Timestamp)input.readObject();

        // skip a value that is not kept
        input.readObject();

        // This layout holds no complexity value, so theChangeNoticeComplexity keeps its initial
        // value even though the property is required.
        resolutionDate = (Timestamp)input.readObject();

        typeDefinitionReference = (TypeDefinitionReference)input.readObject();

        // Read in theAttributeContainer unless reading from a PDS input
        if (!(input instanceof PDSObjectInput))
            theAttributeContainer = (AttributeContainer)input.readObject();
        return true;
    }


    /**
     * Reads the persistent form of a WTChangeOrder2 instance.
     **/
    boolean readVersion_2164569230847344760L(ObjectInput input, long readVersion, boolean passThruMode) throws IOException, ClassNotFoundException
    {
        // read in the superclass's fields
        if (!passThruMode)
            super_readExternal_WTChangeOrder2(input);
        // The newest layout has no needDate. The type info is read after the type reference and
        // before the attribute container, and that order must hold.
        flexible = false;

        cycleTime = (Timestamp)input.readObject();

        description = (String)input.readObject();

        resolutionDate = (Timestamp)input.readObject();

        String obj1 = (String)input.readObject();
        try
        {
            theChangeNoticeComplexity = (ChangeNoticeComplexity)EnumeratedTypeUtil.toEnumeratedType(obj1);
        }
        catch ( WTInvalidParameterException ex )
        {
            theChangeNoticeComplexity = ChangeNoticeComplexity.toChangeNoticeComplexity( obj1 );
        }

        typeDefinitionReference = (TypeDefinitionReference)input.readObject();

        // Read whatever the input class. Only the attribute container below is skipped for PDS
        // input.
        typeInfoWTChangeOrder2 = (WTChangeOrder2TypeInfo)input.readObject();

        // Read in theAttributeContainer unless reading from a PDS input
        if (!(input instanceof PDSObjectInput))
            theAttributeContainer = (AttributeContainer)input.readObject();
        return true;
    }

}
