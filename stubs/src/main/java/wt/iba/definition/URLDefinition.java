// Stand-in for the platform's definition of a url instance based attribute.
package wt.iba.definition;

public class URLDefinition extends AbstractAttributeDefinition {
    private static final long serialVersionUID = 1L;
}
