package wt.aum;

/**
 * The type info object held by an AlternateUnitLink.
 */
public class AlternateUnitLinkTypeInfo extends _AlternateUnitLinkTypeInfo {

    static final long serialVersionUID = 1L;
}
