/*
 * Looks up build delegates through ServiceProperties by delegate type, optional selector and the
 * class of the object served, and gets the instances from DefaultServiceProvider. The map methods
 * send whole arrays through map, which groups objects by the implementation registered for their
 * class. The array methods return zero or one delegate for one object, and getBuildDelegate and
 * getTargetsForSourcesDelegate return a single one. Event methods pass the event type as selector;
 * the others pass null.
 */
package wt.build;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wt.events.KeyedEvent;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;
import wt.services.applicationcontext.implementation.ServiceProperties;
import wt.util.WTException;

/**
 * Finds the build delegates registered (wt.services.delegate.* entries) for build objects. A map
 * method groups the objects by the delegate serving their class: each key is one delegate, its
 * value the Object[] of the objects it serves; objects no delegate serves are left out. Event
 * delegates are registered under the event type as selector.
 */
public class BuildDelegateFactory {

	/**
	 * Null when no BuildDelegate is registered for the rule's class.
	 */
	public BuildDelegate getBuildDelegate(BuildRule rule) {
		return (BuildDelegate) delegate(BuildDelegate.class, null, rule);
	}

	public Map getBuildDelegateMap(BuildRule[] rules) {
		return map(BuildDelegate.class, null, rules);
	}

	public Map getBuildResolverDelegateMap(BuildRule[] rules) {
		return map(BuildResolverDelegate.class, null, rules);
	}

	public Map getBuildSourceDelegateMap(BuildSource[] sources) {
		return map(BuildSourceDelegate.class, null, sources);
	}

	public Map getBuildTargetDelegateMap(BuildTarget[] targets) {
		return map(BuildTargetDelegate.class, null, targets);
	}

	public Map getBuildHistoryDelegateMap(Object[] rulesOrTargets) {
		return map(BuildHistoryDelegate.class, null, rulesOrTargets);
	}

	/**
	 * The event must be non-null; its type selects among the delegates registered for event types.
	 */
	public Map getBuildSourceEventDelegateMap(BuildRule[] rules, KeyedEvent event) {
		return map(BuildSourceEventDelegate.class, event.getEventType(), rules);
	}

	public Map getBuildTargetEventDelegateMap(BuildRule[] rules, KeyedEvent event) {
		return map(BuildTargetEventDelegate.class, event.getEventType(), rules);
	}

	public Map getBuildRuleEventDelegateMap(BuildRule[] rules, KeyedEvent event) {
		return map(BuildRuleEventDelegate.class, event.getEventType(), rules);
	}

	public Map getBuildableObjectDelegateMap(Object[] objects, KeyedEvent event) {
		return map(BuildableObjectDelegate.class, event.getEventType(), objects);
	}

	public Map getIBAHoldersDelegateMap(Object[] holders, KeyedEvent event) {
		return map(BuildableObjectDelegate.class, event.getEventType(), holders);
	}

	public Map getParticipateInBuildDelegateMap(Object[] objects) {
		return map(ParticipateInBuildDelegate.class, null, objects);
	}

	/**
	 * Holds at most one delegate; an empty array means none is registered.
	 */
	public PareSourceDelegate[] getPareSourceDelegates(BuildSource source) {
		return (PareSourceDelegate[]) array(PareSourceDelegate.class, source, new PareSourceDelegate[0]);
	}

	public PareTargetDelegate[] getPareTargetDelegates(BuildTarget target) {
		return (PareTargetDelegate[]) array(PareTargetDelegate.class, target, new PareTargetDelegate[0]);
	}

	public SourceRequiresLocalBuildDelegate[] getSourceRequiresLocalBuildDelegates(BuildSource source) {
		return (SourceRequiresLocalBuildDelegate[]) array(SourceRequiresLocalBuildDelegate.class, source, new SourceRequiresLocalBuildDelegate[0]);
	}

	public TargetSupportsLocalBuildDelegate[] getTargetSupportsLocalBuildDelegates(BuildTarget target) {
		return (TargetSupportsLocalBuildDelegate[]) array(TargetSupportsLocalBuildDelegate.class, target, new TargetSupportsLocalBuildDelegate[0]);
	}

	public ValidateSourceForBuildDelegate[] getValidateSourceForBuildDelegates(BuildSource source) {
		return (ValidateSourceForBuildDelegate[]) array(ValidateSourceForBuildDelegate.class, source, new ValidateSourceForBuildDelegate[0]);
	}

	public ValidateTargetForBuildDelegate[] getValidateTargetForBuildDelegates(BuildTarget target) {
		return (ValidateTargetForBuildDelegate[]) array(ValidateTargetForBuildDelegate.class, target, new ValidateTargetForBuildDelegate[0]);
	}

	/** The delegate finding targets of the class from their sources; the target class is the requestor. */
	public TargetsForSourcesDelegate getTargetsForSourcesDelegate(Class targetClass) throws WTException {
		// The lookup uses the target class itself rather than an object's class, and a missing
		// registration throws here instead of returning null.
		String impl = ServiceProperties.findDelegate(TargetsForSourcesDelegate.class.getName(), null, targetClass);
		if (impl == null) {
			throw new WTException("wt.build.buildResource", "NO_DELEGATE", new Object[] { TargetsForSourcesDelegate.class.getName(), targetClass.getName() });
		}
		try {
			// Makes a new instance on each call with the implementation's no-argument constructor;
			// reflective failures become WTExceptions.
			return (TargetsForSourcesDelegate) ServiceProperties.loadClass(impl).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new WTException(e);
		}
	}

	private static Object delegate(Class type, String selector, Object object) {
		// The registry is checked first, so an unregistered type yields null without calling the
		// service provider.
		String impl = ServiceProperties.findDelegate(type.getName(), selector, object.getClass());
		return impl == null ? null : DefaultServiceProvider.getService(type, selector, object);
	}

	private static Object[] array(Class type, Object object, Object[] empty) {
		Object d = delegate(type, null, object);
		if (d == null) {
			return empty;
		}
		// Copying the empty array keeps its runtime component type, so callers can cast the result
		// to their own array type.
		Object[] one = java.util.Arrays.copyOf(empty, 1);
		one[0] = d;
		return one;
	}

	/** Each delegate of the type to the Object[] of the objects it serves. */
	public static Map map(Class type, String selector, Object[] objects) {
		// Groups objects by implementation name in first-seen order, so objects of different
		// classes served by the same implementation share one entry.
		Map<String, List<Object>> byImpl = new LinkedHashMap<>();
		// The first object seen for each implementation is the one the service provider is asked
		// with.
		Map<String, Object> sample = new LinkedHashMap<>();
		for (Object o : objects) {
			// Each object must be non-null, because its runtime class drives the lookup.
			String impl = ServiceProperties.findDelegate(type.getName(), selector, o.getClass());
			if (impl != null) {
				byImpl.computeIfAbsent(impl, k -> new ArrayList<>()).add(o);
				sample.putIfAbsent(impl, o);
			}
		}
		Map result = new LinkedHashMap();
		for (Map.Entry<String, List<Object>> e : byImpl.entrySet()) {
			// Example: a and c of class A and b of class B, with A and B both registered to
			// implementation X, give one key, X's delegate, with value [a, b, c]; an object of
			// class C with no registration is left out.
			result.put(DefaultServiceProvider.getService(type, selector, sample.get(e.getKey())), e.getValue().toArray());
		}
		return result;
	}
}
