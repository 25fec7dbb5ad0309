// Stand-in for the platform's type information kept with a typed object.
package wt.type;

import java.io.Serializable;

public class TypeDefinitionInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
