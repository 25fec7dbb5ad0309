/*
 * Lite holder for the class name of a navigation structure's direct query target. It can copy
 * identity, update count and name from another target, and it externalizes the name after the
 * superclass state.
 */
package wt.csm.navigation.litenavigation;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.lite.AbstractLiteObject;
import wt.lite.CloneUpdateable;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The class whose instances a navigation structure finds directly by their classification.
 */
public class DirectQueryTargetDefaultView extends AbstractLiteObject implements CloneUpdateable, Externalizable {

	private static final String RESOURCE = "wt.csm.navigation.litenavigation.litenavigationResource";

	static final long serialVersionUID = 1;

	private String targetClassName;

	/**
	 * Leaves the name null; Externalizable needs a public no-arg constructor to rebuild the object
	 * before readExternal runs.
	 */
	public DirectQueryTargetDefaultView() {
	}

	public DirectQueryTargetDefaultView(String targetClassName) {
		this.targetClassName = targetClassName;
	}

	public void setTargetClassName(String targetClassName) throws WTPropertyVetoException {
		this.targetClassName = targetClassName;
	}

	public void update(CloneUpdateable src) throws WTException {
		// Any DirectQueryTargetDefaultView, subclasses included, may be the source; other types
		// fail with the resource message naming both classes.
		if (!(src instanceof DirectQueryTargetDefaultView))
			throw new WTException(RESOURCE, "3", new Object[] { getClass().getName(), src.getClass().getName() });
		DirectQueryTargetDefaultView theSrc = (DirectQueryTargetDefaultView) src;
		try {
			setObjectID(theSrc.getObjectID());
			setUpdateCount(theSrc.getUpdateCount());
			setTargetClassName(theSrc.targetClassName);
		} catch (WTPropertyVetoException e) {
			throw new WTException(e);
		}
	}

	public void writeExternal(ObjectOutput output) throws IOException {
		super.writeExternal(output);
		// Written after the superclass fields; readExternal must read in the same order, and
		// subclasses append their own fields after this.
		output.writeObject(targetClassName);
	}

	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		super.readExternal(input);
		targetClassName = (String) input.readObject();
	}
}
