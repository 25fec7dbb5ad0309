package wt.change2;

/**
 * How complex a change notice is, which decides how it is processed. The values are listed in the resource ChangeNoticeComplexityRB.
 */
public class ChangeNoticeComplexity extends _ChangeNoticeComplexity {
	static final long serialVersionUID = 1;

	protected ChangeNoticeComplexity() {
	}
}
