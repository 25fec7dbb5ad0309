package wt.configurablelink;

import com.ptc.core.meta.common.TypeIdentifier;

import wt.fc.collections.WTSet;
import wt.util.WTException;

/**
 * Finds configurable links; starts the check-in handling of configurable revision links.
 */
public interface ConfigurableLinkService {

    /**
     * The links of linkType (or a type below it) whose end named by role ("roleAObject" or
     * "roleBObject") is one of objects.
     */
    public WTSet getConfigurableLinks(WTSet objects, String role, TypeIdentifier linkType) throws WTException;
}
