package wt.change2;

/**
 * What is to be done with existing stock of a changed part. The values are listed in the resource InventoryDispositionRB.
 */
public class InventoryDisposition extends _InventoryDisposition {
	static final long serialVersionUID = 1;

	protected InventoryDisposition() {
	}
}
