package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsEnumeratedType;

/**
 * The business decision taken on a change request. The values are listed in the resource BusinessDecisionCategoryRB.
 */
@GenAsEnumeratedType
public class BusinessDecisionCategory extends _BusinessDecisionCategory {
	static final long serialVersionUID = 1;

	protected BusinessDecisionCategory() {
		super();
	}
}
