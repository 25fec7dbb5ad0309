package wt.change2;

/**
 * Soft type information of ChangeRecord2. It holds no fields of its own.
 */
public class ChangeRecord2TypeInfo extends _ChangeRecord2TypeInfo {
	static final long serialVersionUID = 1;
}
