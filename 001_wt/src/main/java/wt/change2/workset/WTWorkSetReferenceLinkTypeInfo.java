package wt.change2.workset;

/**
 * Soft type information of WTWorkSetReferenceLink. It holds no fields of its own.
 */
public class WTWorkSetReferenceLinkTypeInfo extends _WTWorkSetReferenceLinkTypeInfo {
	static final long serialVersionUID = 1;
}
