package wt.changeAction;

import com.ptc.windchill.annotations.metadata.GenAsEnumeratedType;

/**
 * What a candidate part master is meant to do for its change action. The values are listed in
 * ChangeActionIntentRB; the first one, FULFILL, is the default.
 */
@GenAsEnumeratedType
public class ChangeActionIntent extends _ChangeActionIntent {
	static final long serialVersionUID = 1;

	/** The candidate fulfils the change action. */
	public static final ChangeActionIntent FULFILL = toChangeActionIntent("FULFILL");

	/** The candidate is only referred to by the change action. */
	public static final ChangeActionIntent REFERENCE = toChangeActionIntent("REFERENCE");

	protected ChangeActionIntent() {
		super();
	}
}
