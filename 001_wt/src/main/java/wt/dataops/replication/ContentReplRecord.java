package wt.dataops.replication;

/**
 * Records one content replication: its status, its replication history and the replica vault it
 * replicates to. Its identity is its name.
 */
public class ContentReplRecord extends _ContentReplRecord
{
	static final long serialVersionUID = 1;
}
