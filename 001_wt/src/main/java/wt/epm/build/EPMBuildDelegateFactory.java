package wt.epm.build;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wt.services.applicationcontext.implementation.DefaultServiceProvider;
import wt.services.applicationcontext.implementation.ServiceProperties;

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
		Map<String, List<Object>> byImpl = new LinkedHashMap<>();
		Map<String, Object> sample = new LinkedHashMap<>();
		for (Object t : targets) {
			String impl = ServiceProperties.findDelegate(EPMBuildIBADelegate.class.getName(), null, t.getClass());
			if (impl != null) {
				byImpl.computeIfAbsent(impl, k -> new ArrayList<>()).add(t);
				sample.putIfAbsent(impl, t);
			}
		}
		Map result = new LinkedHashMap();
		for (Map.Entry<String, List<Object>> e : byImpl.entrySet()) {
			result.put(delegate(EPMBuildIBADelegate.class, sample.get(e.getKey())), e.getValue().toArray());
		}
		return result;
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
