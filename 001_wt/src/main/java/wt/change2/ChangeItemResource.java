/*
 * Abstract base for change items held as remote resources, built on WTIteratedResource and linked
 * to a required ChangeItemResourceMaster. Name, number, resolution and need dates, category,
 * priority, state and complexity are derived properties. Their generated getters read values
 * through get with the matching key constant, and their setters are private, so they are read-only
 * from outside. initialize stamps the shape name after the inherited setup.
 * ChangeHelper2.isRemoteChangeObject treats any instance, subclass or reference of this type as
 * remote.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.DerivedProperty;
import com.ptc.windchill.annotations.metadata.ForeignKeyRole;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedForeignKey;
import com.ptc.windchill.annotations.metadata.MyRole;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.SetAccess;
import com.ptc.windchill.linkeddata.WTIteratedResource;

import wt.type.TypeDefinitionInfo;
import wt.util.WTException;

/**
 * extendable is false, and the master foreign key cascades in neither role. Each derived getter
 * casts the stored value, for example get(NEED_DATE) to a Timestamp, so a stored value of another
 * type fails at that cast with a ClassCastException.
 */
@GenAsPersistable(
		extendable = false,
		superClass = WTIteratedResource.class,
		interfaces = {ChangeItemIfc.class, wt.type.Typed.class},
		foreignKeys = {
        		@GeneratedForeignKey(
        				name = "ChangeItemResourceMasterIteration",
        				foreignKeyRole = @ForeignKeyRole(name = "master", cascade = false,
        						type = ChangeItemResourceMaster.class,
        						constraints = @PropertyConstraints(required=true)
        						),
        				myRole = @MyRole(name= "iteration", cascade = false)
        		)
        },
        derivedProperties = {
            @DerivedProperty(
                name = "name",
                derivedFrom = "name",
                type = String.class,
                accessors = {
                    @PropertyAccessors(
                        setAccess = SetAccess.PRIVATE
                    )},
                getBody = "return (String) get(NAME);",
                javaDoc = "Remote change item resource name."
                ),

            @DerivedProperty(
                    name = "number",
                    derivedFrom = "number",
                    type = String.class,
                    accessors = {
                        @PropertyAccessors(
                            setAccess = SetAccess.PRIVATE
                        )},
                    getBody = "return (String) get(NUMBER);",
                    javaDoc = "Remote change item resource number."
                    ),

            @DerivedProperty(
                    name = "resolutionDate",
                    derivedFrom = "resolutionDate",
                    type = java.sql.Timestamp.class,
                    accessors = {
                        @PropertyAccessors(
                            setAccess = SetAccess.PRIVATE
                        )},
                    getBody = "return (java.sql.Timestamp) get(RESOLUTION_DATE);",
                    javaDoc = "Remote change item resource resolution date."
                    ),

            @DerivedProperty(
                    name = "needDate",
                    derivedFrom = "needDate",
                    type = java.sql.Timestamp.class,
                    accessors = {
                        @PropertyAccessors(
                            setAccess = SetAccess.PRIVATE
                        )},
                    getBody = "return (java.sql.Timestamp) get(NEED_DATE);",
                    javaDoc = "Remote change item resource current need date."
                    ),

            @DerivedProperty(
                    name = "category",
                    derivedFrom = "category",
                    type = String.class,
                    accessors = {
                        @PropertyAccessors(
                            setAccess = SetAccess.PRIVATE
                        )},
                    getBody = "return (String) get(CATEGORY);",
                    javaDoc = "Remote change item resource current category or classification identifier."
                    ),

            @DerivedProperty(
                    name = "priority",
                    derivedFrom = "priority",
                    type = String.class,
                    accessors = {
                        @PropertyAccessors(
                            setAccess = SetAccess.PRIVATE
                        )},
                    getBody = "return (String) get(PRIORITY);",
                    javaDoc = "Remote change item resource current priority identifier."
                    ),

            @DerivedProperty(
                    name = "state",
                    derivedFrom = "state",
                    type = String.class,
                    accessors = {
                        @PropertyAccessors(
                            setAccess = SetAccess.PRIVATE
                        )},
                    getBody = "return (String) get(STATE);",
                    javaDoc = "Remote change item resource current state identifier."
                    ),

            @DerivedProperty(
                    name = "complexity",
                    derivedFrom = "complexity",
                    type = String.class,
                    accessors = {
                        @PropertyAccessors(
                            setAccess = SetAccess.PRIVATE
                        )},
                    getBody = "return (String) get(COMPLEXITY);",
                    javaDoc = "Remote change item resource current complexity identifier."
                    )
        }
)

public abstract class ChangeItemResource
    extends _ChangeItemResource
{
    static final long serialVersionUID = 1L;

    /**
     * Initializes the resource and sets its shape name
     */
    protected void initialize() throws WTException
    {
        // The inherited setup runs first, so the shape name set next is the value left in place.
        super.initialize();

        // Uses the ChangeItemResource class literal rather than getClass, so subclasses that reach
        // this method, such as change issue resources, record the same shape name.
        setShapeName(ChangeItemResource.class.getName());
    }

    // Returns null; this class supplies no type definition info of its own.
    public TypeDefinitionInfo getTypeDefinitionInfo()
    {
        return null;
    }

    // Returns null for any call.
    public Object getValue() {
        return null;
    }


    // Both arguments are ignored, so no attribute value is stored here.
    public void setValue(String IBA, String iaValue) {
    }


    // Returns null; no flexible type id path is given.
    public String getFlexTypeIdPath()
    {
        return null;
    }
}
