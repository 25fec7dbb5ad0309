package wt.configurablelink;

import wt.util.WTException;
import wt.vc.Iterated;

/**
 * A configurable describe link: an iteration (describes, role A) is described by another
 * iteration (describedBy, role B).
 */
public class ConfigurableDescribeLink extends _ConfigurableDescribeLink {

    static final long serialVersionUID = 1L;

    public static ConfigurableDescribeLink newConfigurableDescribeLink(Iterated describes, Iterated describedBy) throws WTException {
        ConfigurableDescribeLink link = new ConfigurableDescribeLink();
        link.initialize(describes, describedBy);
        return link;
    }
}
