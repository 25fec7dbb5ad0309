package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsEnumeratedType;

/**
 * The category of a change issue or change request. The values are listed in the resource CategoryRB.
 */
@GenAsEnumeratedType
public class Category extends _Category {
	static final long serialVersionUID = 1;

	protected Category() {
		super();
	}
}
