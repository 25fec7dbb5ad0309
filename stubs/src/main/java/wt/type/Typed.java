// Stand-in for the platform's interface of objects that carry a (sub)type definition reference.
package wt.type;

import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;

import wt.iba.value.AttributeContainer;
import wt.util.WTPropertyVetoException;

/** A generated class that lists this interface gets the type reference and the (not stored) soft attribute container. */
@GenAsUnPersistable(properties = { @GeneratedProperty(name = "typeDefinitionReference", type = TypeDefinitionReference.class),
        @GeneratedProperty(name = "theAttributeContainer", type = AttributeContainer.class, columnProperties = @ColumnProperties(persistent = false),
                accessors = @PropertyAccessors(setExceptions = {})) })
public interface Typed {

    TypeDefinitionReference getTypeDefinitionReference();

    AttributeContainer getAttributeContainer();

    void setAttributeContainer(AttributeContainer attributeContainer);

    void setTypeDefinitionReference(TypeDefinitionReference typeDefinitionReference) throws WTPropertyVetoException;
}
