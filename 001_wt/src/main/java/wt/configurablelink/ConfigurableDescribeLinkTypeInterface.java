/*
 * Lets an implementer expose its ConfigurableDescribeLinkTypeInfo through a getter and setter
 * pair.
 */
package wt.configurablelink;

/**
 * Each implementer carries a typeInfoConfigurableDescribeLink.
 */
public interface ConfigurableDescribeLinkTypeInterface {

    public ConfigurableDescribeLinkTypeInfo getTypeInfoConfigurableDescribeLink();

    public void setTypeInfoConfigurableDescribeLink(ConfigurableDescribeLinkTypeInfo typeInfo);
}
