package wt.epm;

import java.io.Serializable;

/**
 * The CAD application's reference control settings of a member, kept with the member link as
 * the application sent them.
 */
public class EPMCADReferenceControl implements Serializable {
    static final long serialVersionUID = 1;
}
