package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsEnumeratedType;

/**
 * The priority of a change request. The values are listed in the resource RequestPriorityRB.
 */
@GenAsEnumeratedType
public class RequestPriority extends _RequestPriority {
	static final long serialVersionUID = 1;

	protected RequestPriority() {
		super();
	}
}
