package wt.esi;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import wt.inf.container.WTContainerRef;
import wt.org.WTPrincipal;
import wt.org.WTUser;
import wt.preference.PreferenceHelper;
import wt.preference.PreferenceInstance;
import wt.services.StandardManager;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.util.WTException;

/**
 * Reads ERPMaterial settings from Windchill preferences for a container.
 */
public class StandardERPMaterialConfigurationService extends StandardManager
		implements ERPMaterialConfigurationService {
	private static final Collection<String> EMPTY_STRING_COLLECTION = Collections.<String>emptyList();

	/**
	 * Creates and initializes the service.
	 * 
	 * @return StandardERPMaterialConfigurationService
	 * @throws WTException
	 */
	public static StandardERPMaterialConfigurationService newStandardERPMaterialConfigurationService()
			throws WTException {

		StandardERPMaterialConfigurationService configService = new StandardERPMaterialConfigurationService();
		configService.initialize();

		return configService;

	}

	/**
	 * 
	 * Forces check-out when only view specific attributes of an ERPMaterial are altered
	 */
	private static final String CHECK_OUT_ON_ALTER_VIEW_SPECIFIC_ATTRIBUTES_PREFERENCE = "/wt/esi/ForceCheckOutOnAlterViewSpecificAttributes";
	
	/**
	 * 
	 * Comma separated list of soft-types for automatic ERPMaterial creation
	 */
	private static final String SOFT_TYPES_AUTO_ERP_MATERIAL_CREATION_PREFERENCE = "/wt/esi/SoftTypesForAutomaticERPMaterialCreation";

	/**
	 * Private, so instances come from the factory, which also runs initialize.
	 */
	private StandardERPMaterialConfigurationService() {
		super();
	}
	@Override
	public Set<String> getSoftTypesForAutomatedERPMaterialCreation(WTContainerRef context) throws WTException {

		Set<String> softTypes = new HashSet<String>();

		final Object pref_o = getPreference(SOFT_TYPES_AUTO_ERP_MATERIAL_CREATION_PREFERENCE, context);
		// Missing or non-string values give an empty set. Tokens are not trimmed and empty tokens
		// are skipped: "A,,B" gives {"A","B"}, and "A, B" gives {"A"," B"}.
		if (pref_o != null && pref_o instanceof String) {

			StringTokenizer tokenize = new StringTokenizer((String) pref_o, ",");
			while (tokenize.hasMoreElements()) {
				softTypes.add(tokenize.nextToken());
			}
		}

		return softTypes;
	}

	
	@Override
	public Boolean getForceCheckOutOnAlterViewSpecificAttributes(WTContainerRef context) throws WTException {

		Object pref = getPreference(CHECK_OUT_ON_ALTER_VIEW_SPECIFIC_ATTRIBUTES_PREFERENCE, context);

		// A missing or non-Boolean value means FALSE.
		Boolean checkOutAttributes = Boolean.FALSE;
		if (pref != null && pref instanceof Boolean) {

			checkOutAttributes = (Boolean) pref;

		}

		return checkOutAttributes;

	}
	

	/**
	 * Reads a preference value for the session user in the given container, with access enforcement disabled.
	 * 
	 * @param prefkey
	 * @param container
	 * @return the preference value, or null without a container or user
	 * @throws WTException
	 */
	Object getPreference(String prefkey, WTContainerRef container) throws WTException {
		Object ret = null;
		// A null container or a non-WTUser principal yields null.
		if (container != null) {
			WTPrincipal wtprinc = SessionHelper.getPrincipal();
			if (!(wtprinc instanceof WTUser)) {
				return null;
			}
			WTUser user = (WTUser) wtprinc;

			final boolean forcePrefRead = true;
			// setAccessEnforced returns the previous state, which the finally block restores even
			// if the lookup throws.
			boolean accessEnforced = SessionServerHelper.manager.setAccessEnforced(!forcePrefRead);
			try {

				Collection<PreferenceInstance> instances = getInstances(prefkey, container, user);

				ret = PreferenceHelper.getValueFromAllInstances(instances,
						PreferenceHelper.service.getPreferenceDefinition(prefkey),
						PreferenceHelper.service.getPreferenceClient("WINDCHILL"));

			} finally {

				SessionServerHelper.manager.setAccessEnforced(accessEnforced);
			}
		}
		return ret;

	}

	/**
	 * Returns the preference instances of the given key for the container and user.
	 * 
	 * @param prefkey
	 * @param container
	 * @param user
	 * @throws WTException
	 */
	@SuppressWarnings("unchecked")
	private static Collection<PreferenceInstance> getInstances(String prefkey, WTContainerRef container, WTUser user)
			throws WTException {
		// The returned map is keyed by preference key; only this key's instances are taken, for
		// the same WINDCHILL client used when resolving the value.
		return (Collection<PreferenceInstance>) PreferenceHelper.service.getPreferenceInstances(new HashMap(),
				Arrays.asList(new String[] { prefkey }), EMPTY_STRING_COLLECTION,
				Arrays.asList(new String[] { "WINDCHILL" }), 16,
				container.getReferencedContainer(), user).get(prefkey);
	}


}
