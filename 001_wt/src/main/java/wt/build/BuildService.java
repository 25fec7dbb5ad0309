/*
 * Declares the build operations in several overloaded forms: single objects, arrays and
 * WTCollections of sources or targets, each with or without a ConfigSpec, and for some collection
 * forms an array of BuildResolverDelegate. Besides building, it declares queries over the
 * occurrences and links that builds leave (built, candidate, non-buildable, unused), and bulk
 * store and delete calls for them. Every buildTarget and buildTargetsForSource overload declares
 * NoRulesToBuildException, which carries the reason each object was left out. The master-based,
 * query and store methods declare only WTException.
 */
package wt.build;

import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedMap;
import wt.occurrence.OccurrenceableLink;
import wt.occurrence.UsesOccurrence;
import wt.occurrence.UsesOccurrenceContext;
import wt.util.WTException;
import wt.vc.config.ConfigSpec;

/**
 * The build service: builds targets (parts) from sources (CAD documents) by their build rules and
 * keeps the links and occurrences that builds create. Implemented by StandardBuildService.
 */
public interface BuildService {

	/**
	 * Building from one source returns a QueryResult. The overload without a ConfigSpec takes no
	 * configuration from the caller.
	 */
	QueryResult buildTargetsForSource(BuildSource buildSource) throws WTException, NoRulesToBuildException;

	QueryResult buildTargetsForSource(BuildSource buildSource, ConfigSpec cspec) throws WTException, NoRulesToBuildException;

	BuildTarget buildTarget(BuildTarget buildTarget) throws WTException, NoRulesToBuildException;

	BuildTarget buildTarget(BuildTarget buildTarget, ConfigSpec cspec) throws WTException, NoRulesToBuildException;

	/**
	 * linkClass chooses the class of link made between the target (roleA) and roleB. The
	 * five-argument form adds failIfDoesNotExist.
	 */
	BuildableLink newBuildableLink(Class linkClass, BuildTarget roleA, Persistable roleB, BuildReference buildSource) throws WTException;

	BuildableLink newBuildableLink(Class linkClass, BuildTarget roleA, Persistable roleB, BuildReference buildSource, boolean failIfDoesNotExist) throws WTException;

	QueryResult getTargetsForSources(QueryResult inputs, Class targetClass) throws WTException;

	void markAsNeeded(BuildableObject needed) throws WTException;

	QueryResult getCandidateOccurrences(OccurrenceableLink buildLink) throws WTException;

	/**
	 * Quantities come back as double and occurrence counts as long, so the quantity and the count
	 * for one link are separate figures.
	 */
	double getToBeBuiltQuantity(OccurrenceableLink buildLink) throws WTException;

	WTCollection getNonBuildableOccurrences(OccurrenceableLink buildLink) throws WTException;

	double getNonBuildableQuantity(OccurrenceableLink buildLink) throws WTException;

	long getNonBuiltOccurrenceCount(OccurrenceableLink buildLink) throws WTException;

	WTCollection getBuiltOccurrences(OccurrenceableLink buildLink) throws WTException;

	double getBuiltQuantity(OccurrenceableLink buildLink) throws WTException;

	long getBuiltOccurrenceCount(OccurrenceableLink buildLink) throws WTException;

	QueryResult getBuiltOccurrences(UsesOccurrenceContext buildTarget) throws WTException;

	BuildableOccurrence getBuiltOccurrence(OccurrenceableLink buildLink, BuildReference buildSource) throws WTException;

	/**
	 * The collection forms of buildTarget return a WTValuedMap, while the array form returns a
	 * QueryResult.
	 */
	WTValuedMap buildTarget(WTCollection buildTargets, ConfigSpec cSpec) throws WTException, NoRulesToBuildException;

	/**
	 * Takes alwaysBuildObjs and buildIfNotAlreadyBuiltObjs as two collections, so one call can mix
	 * both kinds. The next overload also passes BuildResolverDelegate instances for resolving
	 * objects a build asks for.
	 */
	WTValuedMap buildTarget(WTCollection alwaysBuildObjs, WTCollection buildIfNotAlreadyBuiltObjs, ConfigSpec configSpec) throws WTException, NoRulesToBuildException;

	WTValuedMap buildTarget(WTCollection alwaysBuildObjs, WTCollection buildIfNotAlreadyBuiltObjs, BuildResolverDelegate[] buildResolverDelegate, ConfigSpec configSpec) throws WTException, NoRulesToBuildException;

	QueryResult buildTargetsForSource(WTCollection alwaysBuildObjs, WTCollection buildIfNotAlreadyBuiltObjs, ConfigSpec configSpec) throws WTException, NoRulesToBuildException;

	QueryResult buildTargetsForSource(WTCollection alwaysBuildObjs, WTCollection buildIfNotAlreadyBuiltObjs, BuildResolverDelegate[] buildResolverDelegate, ConfigSpec configSpec) throws WTException, NoRulesToBuildException;

	QueryResult buildTargetsForSource(WTCollection sources, ConfigSpec configSpec) throws WTException, NoRulesToBuildException;

	/**
	 * Building by master takes no ConfigSpec. The array form returns a QueryResult and the
	 * collection form a WTCollection.
	 */
	QueryResult buildTargetMaster(BuildTargetMaster[] targetMasters) throws WTException;

	WTCollection buildTargetMaster(WTCollection targetMasters) throws WTException;

	QueryResult buildTargetMasterForSourceMaster(BuildSourceMaster[] sourceMasters) throws WTException;

	QueryResult buildTargetMasterForSourceMaster(BuildSourceMaster sourceMaster) throws WTException;

	QueryResult getBuiltOccurrences() throws WTException;

	WTSet deleteOccurrences(WTSet buildableOccurrences) throws WTException;

	BuildableLink updateBuiltReference(BuildableLink link, BuildReference reference) throws WTException;

	WTCollection storeBuildableLinks(WTCollection links) throws WTException;

	/**
	 * Stores buildable and non-buildable links in one call, unlike storeBuildableLinks and
	 * storeAsNonBuildableLinks, which each take one kind.
	 */
	void storeLinks(WTCollection buildableLinks, WTCollection nonBuildableLinks) throws WTException;

	void deleteLinks(WTSet links) throws WTException;

	WTCollection storeAsNonBuildableLinks(WTCollection links) throws WTException;

	WTCollection getUnusedBuildableLinks() throws WTException;

	QueryResult getBuiltLinks(Persistable roleA, Persistable roleB) throws WTException;

	QueryResult getCandidateLinks(Persistable roleA, Persistable roleB) throws WTException;

	QueryResult getNonBuildableLinks(Persistable roleA, Persistable roleB) throws WTException;

	QueryResult buildTarget(BuildTarget[] roleA, ConfigSpec spec) throws WTException, NoRulesToBuildException;

	QueryResult buildTargetsForSource(BuildSource[] roleA, ConfigSpec spec) throws WTException, NoRulesToBuildException;

	BuildableLink getBuiltLink(BuildTarget targetParent, BuildReference identification) throws WTException;

	/**
	 * The bulk flag is the only difference from the two-argument form.
	 */
	BuildableLink getBuiltLink(BuildTarget targetParent, BuildReference identification, boolean bulk) throws WTException;

	QueryResult saveUsesOccurrenceAndData(UsesOccurrence occurrence, WTCollection occurrenceData) throws WTException;

	WTCollection getUsesOccurrenceData(UsesOccurrence usesOccurrence) throws WTException;

	/**
	 * The computeAll flag is passed through with the sources and targets.
	 */
	WTCollection getRulesToBeBuiltForSources(WTCollection sources, WTCollection targets, boolean computeAll) throws WTException;
}
