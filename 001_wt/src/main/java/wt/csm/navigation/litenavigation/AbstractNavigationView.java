/*
 * Base lite view for named navigation objects. It adds a name to the lite object's identity and
 * update count, and update copies all three from another view. When externalized, the name is
 * written after the superclass state. The constructor turns setter vetoes into the navigation
 * exception, and readVersion reads the name only when superDone is false.
 */
package wt.csm.navigation.litenavigation;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.csm.navigation.CSMClassificationNavigationException;
import wt.fc.ObjectIdentifier;
import wt.lite.AbstractLiteObject;
import wt.lite.CloneUpdateable;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Lite view of a named classification navigation object.
 */
public abstract class AbstractNavigationView extends AbstractLiteObject implements CloneUpdateable, Externalizable {

	private static final String RESOURCE = "wt.csm.navigation.litenavigation.litenavigationResource";

	static final long serialVersionUID = 1;

	private String name;

	public AbstractNavigationView() {
		super();
	}

	/**
	 * key becomes the update count, not an object key; a setter veto becomes a
	 * CSMClassificationNavigationException that carries only its message.
	 */
	public AbstractNavigationView(int key, ObjectIdentifier oid, String name) throws CSMClassificationNavigationException {
		try {
			setUpdateCount(key);
			setObjectID(oid);
			setName(name);
		} catch (WTPropertyVetoException e) {
			throw new CSMClassificationNavigationException(e.getMessage());
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) throws WTPropertyVetoException {
		this.name = name;
	}

	public void update(CloneUpdateable src) throws WTException {
		// Only another navigation view can be the source; any other type fails with the resource
		// message that names both classes.
		if (!(src instanceof AbstractNavigationView))
			throw new WTException(RESOURCE, "3", new Object[] { getClass().getName(), src.getClass().getName() });
		AbstractNavigationView theSrc = (AbstractNavigationView) src;
		try {
			setObjectID(theSrc.getObjectID());
			setUpdateCount(theSrc.getUpdateCount());
			setName(theSrc.name);
		} catch (WTPropertyVetoException e) {
			throw new WTException(e);
		}
	}

	public void writeExternal(ObjectOutput output) throws IOException {
		super.writeExternal(output);
		// The name must follow the superclass fields, matching the read order in readExternal and
		// readVersion.
		output.writeObject(name);
	}

	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		super.readExternal(input);
		name = (String) input.readObject();
	}

	protected boolean readVersion(AbstractLiteObject thisObject, ObjectInput input, long version, boolean passThrough,
			boolean superDone) throws IOException, ClassNotFoundException {
		boolean read = super.readVersion(thisObject, input, version, passThrough, superDone);
		// With superDone false, the name follows the superclass fields in the stream, as
		// writeExternal put it.
		if (!superDone)
			name = (String) input.readObject();
		return read;
	}
}
