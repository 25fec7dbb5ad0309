package wt.esi;

import java.util.Set;

import wt.inf.container.WTContainerRef;
import wt.util.WTException;

/**
 * The ERP material settings of a container, from the preferences.
 */
public interface ERPMaterialConfigurationService {

    /** The soft types whose parts get an ERPMaterial created automatically. */
    public Set<String> getSoftTypesForAutomatedERPMaterialCreation(WTContainerRef context) throws WTException;

    /** Whether altering only view specific attributes of an ERPMaterial checks it out. */
    public Boolean getForceCheckOutOnAlterViewSpecificAttributes(WTContainerRef context) throws WTException;
}
