package wt.change2.workset;

/**
 * Soft type information of WTWorkSetComponentLink. It holds no fields of its own.
 */
public class WTWorkSetComponentLinkTypeInfo extends _WTWorkSetComponentLinkTypeInfo {
	static final long serialVersionUID = 1;
}
