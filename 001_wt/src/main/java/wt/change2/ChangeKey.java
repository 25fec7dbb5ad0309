package wt.change2;

/**
 * Semantic key that keeps change object numbers unique within their namespace.
 */
public class ChangeKey extends _ChangeKey {
	static final long serialVersionUID = 1;
}
