/*
 * Adds a link class to a query target, along with an editing state and a key. Each new instance
 * takes the next key from a class-wide counter. update copies the link class and state only from
 * another indirect target. Externalization appends link class, key and then state after the
 * parent's fields.
 */
package wt.csm.navigation.litenavigation;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.lite.CloneUpdateable;
import wt.lite.InnerObjectState;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * A class whose instances a navigation structure finds through a link from the classified objects;
 * held in the structure with its editing state (4 fresh, 3 new, 2 deleted, 1 changed, 0 unchanged).
 */
public class IndirectQueryTargetDefaultView extends DirectQueryTargetDefaultView implements InnerObjectState {

	static final long serialVersionUID = 1;

	/**
	 * Class-wide counter behind nextKey; synchronized access gives each instance in one JVM a
	 * distinct starting key, so the first three get 1, 2 and 3.
	 */
	private static int lastKey;

	private String linkClassName;
	private int state = 4;
	/**
	 * Assigned in every constructor, including the no-arg one used for deserialization, where
	 * readExternal then overwrites it.
	 */
	private int key = nextKey();

	public IndirectQueryTargetDefaultView() {
	}

	public IndirectQueryTargetDefaultView(String targetClassName, String linkClassName) {
		super(targetClassName);
		this.linkClassName = linkClassName;
	}

	private static synchronized int nextKey() {
		return ++lastKey;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) throws WTPropertyVetoException {
		this.state = state;
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) throws WTPropertyVetoException {
		this.key = key;
	}

	/** A fresh target becomes new; a new one stays new. */
	public void setStateDirty() throws WTException {
		// Only state 4 changes; states 3, 2, 1 and 0 stay as they are, so a deleted target does
		// not turn new.
		if (state == 4)
			state = 3;
	}

	public void update(CloneUpdateable src) throws WTException {
		super.update(src);
		// A plain direct target as the source copies only identity and class name, leaving link
		// class and state as they are; the key is never copied.
		if (src instanceof IndirectQueryTargetDefaultView) {
			IndirectQueryTargetDefaultView theSrc = (IndirectQueryTargetDefaultView) src;
			linkClassName = theSrc.linkClassName;
			state = theSrc.state;
		}
	}

	public void writeExternal(ObjectOutput output) throws IOException {
		super.writeExternal(output);
		output.writeObject(linkClassName);
		// The order link class, key, state must match readExternal.
		output.writeInt(key);
		output.writeInt(state);
	}

	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		super.readExternal(input);
		linkClassName = (String) input.readObject();
		key = input.readInt();
		state = input.readInt();
	}
}
