// Stand-in for the platform's data type of an attribute definition (values in AttributeDefinitionDataTypeRB, one per definition class).
package wt.iba.definition;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class AttributeDefinitionDataType extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    /** The type of a definition class: wt.iba.definition.FloatDefinition is FLOAT. */
    public static AttributeDefinitionDataType toAttributeDefinitionDataType(String definitionClassName) {
        String simple = definitionClassName.substring(definitionClassName.lastIndexOf('.') + 1);
        try {
            return (AttributeDefinitionDataType) toEnumeratedType(simple.replace("Definition", "").toUpperCase(),
                    valueSetOf(AttributeDefinitionDataType.class, null));
        } catch (WTInvalidParameterException e) {
            throw new IllegalArgumentException("No attribute data type of " + definitionClassName, e);
        }
    }
}
