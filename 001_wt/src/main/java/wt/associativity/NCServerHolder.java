package wt.associativity;

import java.util.ArrayList;
import java.util.List;

import wt.filter.NavigationCriteria;
import wt.part.WTPartStandardConfigSpec;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.Iterated;
import wt.vc.config.ConfigHelper;
import wt.vc.config.ConfigSpec;
import wt.vc.config.LatestConfigSpec;
import wt.vc.views.Variation1;
import wt.vc.views.Variation2;
import wt.vc.views.View;

/**
 * Holds a {@link NavigationCriteria} object together with the id of the
 * Collector the NC is associated to, if such a Collector is known.
 */
public class NCServerHolder {

	/**
	 * Null when no Collector is known; every factory method here leaves it null.
	 */
	private String collectorId;
	/**
	 * Has no setter, so the reference is set only in the constructor.
	 */
	private NavigationCriteria navigationCriteria;

	/**
	 * @param collectorId
	 * @param navigationCriteria
	 */
	public NCServerHolder(String collectorId, NavigationCriteria navigationCriteria) {
		this.collectorId = collectorId;
		this.navigationCriteria = navigationCriteria;
	}
	
	/**
	 * @return the collectorId
	 */
	public String getCollectorId() {
		return collectorId;
	}

	/**
	 * @param collectorId the collectorId to set
	 */
	public void setCollectorId(String collectorId) {
		this.collectorId = collectorId;
	}

	/**
	 * @return the navigationCriteria
	 */
	public NavigationCriteria getNavigationCriteria() {
		return navigationCriteria;
	}

	
	/********************************************************************************************/
	/*******************************  Convenience Methods *****************************************/
	/********************************************************************************************/
	
	
	/**
	 * Creates a Navigation Criteria from a configspec, with an empty filter list.
	 * 
	 * @param configSpec the config spec to add, may be null
	 */
	private static NavigationCriteria _makeNC(ConfigSpec configSpec) {
		NavigationCriteria nc = new NavigationCriteria();
		List specs = new ArrayList<>();
		// A null spec leaves the list empty rather than holding a null entry, so
		// doesNavigationCriteriaContainConfigSpecs reports false for such a holder.
		if (configSpec != null) {
			specs.add(configSpec);
		}
		nc.setConfigSpecs(specs);
		try {
			// An explicit empty filter list makes getFilters return an empty list, so
			// doesNavigationCriteriaContainFilters reports false for holders built here.
			nc.setFilters(new ArrayList<>());
		} catch (WTPropertyVetoException e) {
		}
		return nc;
	}

	
  /**
   * Creates a NCServerHolder by a configSpec. 
   * 
   * @param configSpec
   */
  public static NCServerHolder makeForConfigSpec(ConfigSpec configSpec) {
  	NavigationCriteria nc = _makeNC(configSpec);  	
  	//collectorId is unknown.
    return new NCServerHolder(null, nc);
  }

  
  /**
   * Creates a NCServerHolder based on {@code LatestConfigSpec}.
   */
  public static NCServerHolder makeForLatestConfigSpec() {
  	NavigationCriteria nc = _makeNC(new LatestConfigSpec());
    //collectorId is unknown.
    return new NCServerHolder(null, nc);
  }
  
  
  /**
   * Creates a NCServerHolder for the given View.
   * 
   * @param view
   * @param variation1
   * @param variation2
   * @throws WTException
   * @throws WTPropertyVetoException
   */
  public static NCServerHolder makeForView(View view, Variation1 variation1, Variation2 variation2) throws WTException, WTPropertyVetoException {
    WTPartStandardConfigSpec wtpartStandardConfigSpec = WTPartStandardConfigSpec.newWTPartStandardConfigSpec();
    // Only non-null arguments are applied; a null one leaves whatever the new spec holds by
    // default.
    if (view != null) wtpartStandardConfigSpec.setView(view);
    if (variation1 != null) wtpartStandardConfigSpec.setVariation1(variation1);
    if (variation2 != null) wtpartStandardConfigSpec.setVariation2(variation2);
    return NCServerHolder.makeForConfigSpec(wtpartStandardConfigSpec);
  }
  
  
  /**
   * Creates a NCServerHolder for the given View without variations.
   * 
   * @param view
   * @throws WTException
   * @throws WTPropertyVetoException
   */
  public static NCServerHolder makeForView(View view) throws WTException, WTPropertyVetoException {
    // Delegates with null variations, so only the view is set on the spec.
    return NCServerHolder.makeForView(view, null, null);
  }
  
  
  /**
   * Creates a NCServerHolder using the config spec for the given iterated.
   * 
   * @param iterated
   * @throws WTException
   */
  public static NCServerHolder makeForIterated(Iterated iterated) throws WTException {
  	// The spec returned by the service is passed on as is; a null result gives a holder whose
  	// criteria have no config specs.
  	ConfigSpec configSpec = ConfigHelper.service.getConfigSpecFor(iterated);
    return NCServerHolder.makeForConfigSpec(configSpec);
  }
  
  
  
  /**
   * Creates a NCServerHolder using the default config spec for the given class.
   * 
   * @param interfaceName
   * @throws WTException
   */
  public static NCServerHolder makeForDefault(Class<?> interfaceName) throws WTException {
  	// As in makeForIterated, a null default spec yields criteria with an empty spec list.
  	ConfigSpec configSpec = ConfigHelper.service.getDefaultConfigSpecFor(interfaceName);
    return NCServerHolder.makeForConfigSpec(configSpec);
  }
  
  
  
	/********************************************************************************************/
	/*******************************  End Convenience Methods *************************************/
	/********************************************************************************************/
  


  /*
    ############################################
    #####    STATIC utility methods       ######
    ############################################
  */

  /**
   * Returns false if the holder or its navigationCriteria is null.
   * 
   * @param nCHolder
   * @return true if the navigationCriteria contains at least one configspec.
   */
  public static boolean doesNavigationCriteriaContainConfigSpecs(NCServerHolder nCHolder) {
    if (nCHolder == null) { return false; }
    NavigationCriteria lNavigationCriteria = nCHolder.getNavigationCriteria();
    if (lNavigationCriteria == null) { return false; }
    // The spec list is checked for null too, because the criteria may have been built outside
    // _makeNC.
    return lNavigationCriteria.getConfigSpecs() != null &&
           lNavigationCriteria.getConfigSpecs().size() > 0;
  }

  /**
   * Returns true only when the holder, its criteria and the filter list are all non-null and the
   * list has at least one filter.
   */
  public static boolean doesNavigationCriteriaContainFilters(NCServerHolder nCHolder) {
    if (nCHolder == null) { return false; }
    NavigationCriteria lNavigationCriteria = nCHolder.getNavigationCriteria();
    if (lNavigationCriteria == null) { return false; }
    return lNavigationCriteria.getFilters() != null &&
           !lNavigationCriteria.getFilters().isEmpty();
  }

}
