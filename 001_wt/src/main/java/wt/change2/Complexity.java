package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsEnumeratedType;

/**
 * How complex a change request is. The values are listed in the resource ComplexityRB.
 */
@GenAsEnumeratedType
public class Complexity extends _Complexity {
	static final long serialVersionUID = 1;

	protected Complexity() {
		super();
	}
}
