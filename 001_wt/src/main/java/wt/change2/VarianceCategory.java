package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsEnumeratedType;

/**
 * The category of a variance. The values are listed in the resource VarianceCategoryRB.
 */
@GenAsEnumeratedType
public class VarianceCategory extends _VarianceCategory {
	static final long serialVersionUID = 1;

	protected VarianceCategory() {
		super();
	}
}
