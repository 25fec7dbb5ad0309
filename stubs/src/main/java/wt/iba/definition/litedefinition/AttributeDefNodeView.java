// Stand-in for the platform's lite view of an attribute definition in the definition tree, with the class of its definition.
package wt.iba.definition.litedefinition;

public class AttributeDefNodeView extends AbstractAttributeDefinizerNodeView {

    private static final long serialVersionUID = 1L;

    private final String attributeDefinitionClassName;

    public AttributeDefNodeView(String name, String description, AbstractAttributeDefinizerNodeView parent, String attributeDefinitionClassName) {
        super(name, description, parent);
        this.attributeDefinitionClassName = attributeDefinitionClassName;
    }

    public String getAttributeDefinitionClassName() {
        return attributeDefinitionClassName;
    }
}
