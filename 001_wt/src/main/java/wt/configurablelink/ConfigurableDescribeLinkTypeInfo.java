package wt.configurablelink;

/**
 * The type info object held by a ConfigurableDescribeLink.
 */
public class ConfigurableDescribeLinkTypeInfo extends _ConfigurableDescribeLinkTypeInfo {

    static final long serialVersionUID = 1L;
}
