// Stand-in for the platform's enumerated type of attribute mapping contexts, extended by the project's own sets.
package wt.type;

import wt.fc.EnumeratedType;

public abstract class AttributeMappingContext extends EnumeratedType {

    private static final long serialVersionUID = 1L;
}
