// Stand-in for the platform's link class between two persistent objects, each held by object reference.
package wt.fc;

public abstract class ObjectToObjectLink extends AbstractBinaryLink {

    private static final long serialVersionUID = 1L;

    /** A link of a class with no flexible type data answers null to these, and takes no values. */
    public wt.type.TypeDefinitionInfo getTypeDefinitionInfo() {
        return null;
    }

    public Object getValue() {
        return null;
    }

    public void setValue(String name, String value) {
    }

    public String getFlexTypeIdPath() {
        return null;
    }
}
