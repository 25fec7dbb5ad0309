/*
 * Abstract master for remote change item resources, built on WTIteratedResourceMaster. It exposes
 * name and number as derived, read-only properties whose getters read through get with the NAME
 * and NUMBER keys. initialize runs the inherited setup and then sets the shape name.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.DerivedProperty;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.SetAccess;
import com.ptc.windchill.linkeddata.WTIteratedResourceMaster;

import wt.util.WTException;

@SuppressWarnings("serial")
@GenAsPersistable(
 		extendable = false,
 		superClass = WTIteratedResourceMaster.class,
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
 	                    )}
)

public abstract class ChangeItemResourceMaster
    extends _ChangeItemResourceMaster
{
    static final long serialVersionUID = 1L;

    /**
     * Initializes the master and sets its shape name
     */
    protected void initialize() throws WTException
    {
        super.initialize();

        // The master records the ChangeItemResource class name as its shape, the same value its
        // iterations use, not its own class name, so master and iteration share one shape name.
        setShapeName(ChangeItemResource.class.getName());
    }
}
