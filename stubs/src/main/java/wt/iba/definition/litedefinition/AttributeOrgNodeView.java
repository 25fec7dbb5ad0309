// Stand-in for the platform's lite view of an attribute organizer (a folder of the definition tree).
package wt.iba.definition.litedefinition;

public class AttributeOrgNodeView extends AbstractAttributeDefinizerNodeView {

    private static final long serialVersionUID = 1L;

    public AttributeOrgNodeView(String name, String description, AbstractAttributeDefinizerNodeView parent) {
        super(name, description, parent);
    }
}
