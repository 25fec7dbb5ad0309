package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsEnumeratedType;

/**
 * What a change activity intends for an affected object. The values are listed in the resource ChangeIntentRB.
 */
@GenAsEnumeratedType
public class ChangeIntent extends _ChangeIntent {
	static final long serialVersionUID = 1;

	protected ChangeIntent() {
		super();
	}
}
