package wt.change2.workset;

/**
 * Soft type information of WTWorkSet. It holds no fields of its own.
 */
public class WTWorkSetTypeInfo extends _WTWorkSetTypeInfo {
	static final long serialVersionUID = 1;
}
