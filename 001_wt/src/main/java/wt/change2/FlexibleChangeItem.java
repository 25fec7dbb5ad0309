package wt.change2;

import wt.util.WTPropertyVetoException;

/**
 * A change object that may take part in flexible change links. Its flexible flag can be set only
 * before the object is first stored.
 */
public interface FlexibleChangeItem extends ChangeItemIfc {

	public Boolean getFlexible();

	public void setFlexible(Boolean flexible) throws WTPropertyVetoException;

	/** True only when the flag is set to true; an unset flag counts as not flexible. */
	public default boolean isFlexible() {
		return Boolean.TRUE.equals(getFlexible());
	}
}
