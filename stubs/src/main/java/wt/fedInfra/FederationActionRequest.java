// Stand-in for the platform's federation action request: the request a backing server sends for an action (here, a BAC delete) on this server.
package wt.fedInfra;

import java.io.Serializable;

public class FederationActionRequest implements Serializable {

    private static final long serialVersionUID = 1L;
}
