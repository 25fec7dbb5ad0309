package wt.change2;

/**
 * How the resolution of a change issue was confirmed. The values are listed in the resource ConfirmationCategoryRB.
 */
public class ConfirmationCategory extends _ConfirmationCategory {
	static final long serialVersionUID = 1;

	protected ConfirmationCategory() {
	}
}
