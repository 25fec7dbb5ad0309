/*
 * Pairs an EPMMemberLink with either a suppression flag or a child reference; whichever field the
 * chosen constructor skips stays null.
 */
package wt.epm.structure;

import wt.fc.ObjectReference;

public class FabricateOptions {
	public EPMMemberLink link;
	public Boolean suppressed = null;
	public ObjectReference child = null;
	public FabricateOptions(EPMMemberLink link, boolean suppressed) {
		this.link = link;
		this.suppressed = suppressed;
	}
	public FabricateOptions(EPMMemberLink link, ObjectReference child) {
		this.link = link;
		this.child = child;
	}
}
