package wt.csm.navigation.litenavigation;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.csm.query.CSMQueryException;
import wt.iba.definition.litedefinition.AttributeDefDefaultView;
import wt.lite.AbstractLiteObject;
import wt.lite.CloneUpdateable;
import wt.lite.InnerObjectState;
import wt.query.specification.AbstractAttributeSearchExp;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * One value of a query form element: it gives the search expression on the element's attribute.
 */
public abstract class AbstractQFElementValueView extends AbstractLiteObject implements InnerObjectState, CloneUpdateable, Externalizable {

	static final long serialVersionUID = 1;

	private int state = 4;
	private int key = hashCode();

	/** The expression on the attribute, in the context of the given attribute (may be null); null when the value adds none. */
	public abstract AbstractAttributeSearchExp getSearchExpression(AttributeDefDefaultView attribute, AttributeDefDefaultView context) throws CSMQueryException;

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

	public void update(CloneUpdateable src) throws WTException {
		AbstractQFElementValueView theSrc = (AbstractQFElementValueView) src;
		try {
			setObjectID(theSrc.getObjectID());
			setUpdateCount(theSrc.getUpdateCount());
		} catch (WTPropertyVetoException e) {
			throw new WTException(e);
		}
		state = theSrc.state;
	}

	public void writeExternal(ObjectOutput output) throws IOException {
		super.writeExternal(output);
		output.writeInt(key);
		output.writeInt(state);
	}

	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		super.readExternal(input);
		key = input.readInt();
		state = input.readInt();
	}
}
