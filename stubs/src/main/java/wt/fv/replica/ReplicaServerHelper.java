// Stand-in for the platform's replica server helper: the replica service.
package wt.fv.replica;

public class ReplicaServerHelper {

    public static final ReplicaService service = new StandardReplicaService();
}
