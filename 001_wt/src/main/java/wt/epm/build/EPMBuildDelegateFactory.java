package wt.epm.build;

import java.util.Map;

import wt.build.BuildDelegateFactory;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;

/**
 * Finds the CAD build delegates registered (wt.services.delegate.* entries) for the objects built:
 * the attribute, links and additional links delegates of a part or document.
 */
public class EPMBuildDelegateFactory {

	public EPMBuildIBADelegate getBuildIBADelegate(Object target) {
		return (EPMBuildIBADelegate) delegate(EPMBuildIBADelegate.class, target);
	}

	/** Each attribute delegate to the Object[] of the targets it serves. */
	public Map getBuildIBADelegateMap(Object[] targets) {
		return BuildDelegateFactory.map(EPMBuildIBADelegate.class, null, targets);
	}

	public EPMBuildLinksDelegate getBuildLinksDelegate(Object part) {
		return (EPMBuildLinksDelegate) delegate(EPMBuildLinksDelegate.class, part);
	}

	public EPMAdditionalLinksDelegate getAdditionalLinksDelegate(Object document) {
		return (EPMAdditionalLinksDelegate) delegate(EPMAdditionalLinksDelegate.class, document);
	}

	private static Object delegate(Class type, Object object) {
		return DefaultServiceProvider.getService(type, null, object);
	}
}
