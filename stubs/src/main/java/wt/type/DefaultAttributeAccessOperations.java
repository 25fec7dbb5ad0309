// Stand-in for the platform's enumerated type of operations on attributes, extended by the project's own sets.
package wt.type;

import wt.fc.EnumeratedType;

public abstract class DefaultAttributeAccessOperations extends EnumeratedType {

    private static final long serialVersionUID = 1L;
}
