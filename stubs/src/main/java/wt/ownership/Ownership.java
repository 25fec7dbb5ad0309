// Stand-in for the platform's ownership record of an object.
package wt.ownership;

import java.io.Serializable;

public class Ownership implements Serializable {
    private static final long serialVersionUID = 1;
}
