package wt.dataops.replication;

/**
 * An object that refers to the replica vault it is about.
 */
public interface ReplicaVaultSupport
{
}
