// Stand-in for the platform's data type of an attribute definition (values in AttributeDefinitionDataTypeRB, one per definition class).
package wt.iba.definition;

import java.lang.reflect.Method;
import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class AttributeDefinitionDataType extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    public static AttributeDefinitionDataType newAttributeDefinitionDataType(int friendship) throws IllegalAccessException {
        validateFriendship(friendship);
        return new AttributeDefinitionDataType();
    }

    /** The type of a definition class: wt.iba.definition.FloatDefinition is FLOAT. */
    public static AttributeDefinitionDataType toAttributeDefinitionDataType(String definitionClassName) {
        String simple = definitionClassName.substring(definitionClassName.lastIndexOf('.') + 1);
        try {
            return (AttributeDefinitionDataType) toEnumeratedType(simple.replace("Definition", "").toUpperCase(), set(null));
        } catch (WTInvalidParameterException e) {
            throw new IllegalArgumentException("No attribute data type of " + definitionClassName, e);
        }
    }

    private static EnumeratedType[] set(Locale locale) {
        try {
            Method factory = AttributeDefinitionDataType.class.getMethod("newAttributeDefinitionDataType", int.class);
            return instantiateSet(factory, "wt.iba.definition.AttributeDefinitionDataTypeRB", locale);
        } catch (Throwable e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    protected EnumeratedType[] valueSet() {
        return set(null);
    }

    public EnumeratedType[] getValueSet() {
        return set(null);
    }

    protected EnumeratedType[] getLocaleSet(Locale locale) {
        return set(locale);
    }
}
