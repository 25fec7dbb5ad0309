package wt.epm.util;

import com.ptc.core.meta.common.TypeIdentifier;
import com.ptc.core.meta.type.mgmt.server.impl.WTTypeDefinition;

import wt.epm.EPMDocument;
import wt.epm.modelitems.ModelItem;
import wt.epm.structure.EPMMemberLink;
import wt.epm.structure.EPMReferenceLink;
import wt.type.TypeDefinitionReference;

/**
 * The EPM classes that carry soft types. Each class's root type definition is named by the class
 * name, and the default soft type made for a domain "D" is named "D.<simple class name>".
 */
public enum TypedEPMClass {
    EPMDOCUMENT(EPMDocument.class),
    MEMBERLINK(EPMMemberLink.class),
    REFERENCELINK(EPMReferenceLink.class),
    MODELITEM(ModelItem.class);

    private final Class typedClass;

    private TypedEPMClass(Class typedClass) {
        this.typedClass = typedClass;
    }

    public String getTypedClassName() {
        return typedClass.getName();
    }

    public String getTypeName() {
        return typedClass.getSimpleName();
    }

    /** The default display key of the default soft type: the class name. */
    public String getDisplayName() {
        return typedClass.getName();
    }

    public TypeIdentifier getRootTypeDefinition() {
        return getRootTypeDefinitionReference();
    }

    public TypeDefinitionReference getRootTypeDefinitionReference() {
        return TypeDefinitionReference.newTypeDefinitionReference(typedClass.getName());
    }

    public boolean isSameTypeDef(WTTypeDefinition typeDefinition) {
        return typeDefinition != null && getTypedClassName().equals(typeDefinition.getName());
    }

    public static boolean isEPMRootTypeDef(WTTypeDefinition typeDefinition) {
        return getTypedClass(typeDefinition) != null;
    }

    /** The class whose root type definition this is, or null. */
    public static Class getTypedClass(WTTypeDefinition typeDefinition) {
        for (TypedEPMClass type : values()) {
            if (type.isSameTypeDef(typeDefinition)) {
                return type.typedClass;
            }
        }
        return null;
    }
}
