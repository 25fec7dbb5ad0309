package wt.epm.structure;

import com.ptc.core.meta.common.AttributeTypeIdentifier;
import com.ptc.core.meta.server.IBAModel;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import wt.doc.DocumentMaster;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.epm.build.EPMBuildAttribute;
import wt.epm.build.EPMBuildRule;
import wt.epm.familytable.EPMFamilyTable;
import wt.epm.util.EPMSoftTypeServerUtilities;
import wt.epm.util.log.EPMLogger;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.iba.definition.AttributeDefinitionReference;
import wt.iba.definition.service.IBADefinitionHelper;
import wt.iba.definition.service.IBADefinitionObjectsFactory;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerRef;
import wt.part.WTPart;
import wt.pds.StatementSpec;
import wt.preference.PreferenceHelper;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.StandardManager;
import wt.type.TypeDefinitionReference;
import wt.type.Typed;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.config.ConfigException;
import wt.vc.config.ConfigSpec;

/**
 * This service serves both the client and server structure interfaces. Navigation methods pick a
 * Relationship and hand off to EPMNavigateUtility. Build attribute methods read and write
 * EPMBuildAttribute records.
 */
public class EPMStandardStructureService extends StandardManager
implements EPMStructureService, EPMSrvStructureService, Serializable
{
	private static final EPMLogger logger;

	/**
	* Navigates relationship of type USES.
	*
	* @param epmPart EPMDocument
	* @return QueryResult of the navigation.
	*/
	public QueryResult navigateUses(EPMDocument epmPart, QuerySpec qs, boolean noFilter) throws WTException
	{
		Relationship relationship = Relationship.USES;
		return EPMNavigateUtility.navigate(epmPart, relationship, qs, noFilter);
	}

	public WTKeyedMap navigateUses(WTCollection primaryBusinessObjects, QuerySpec qs, boolean noFilter) throws WTException
	{
		Relationship relationship = Relationship.USES;
		return EPMNavigateUtility.navigate(primaryBusinessObjects, relationship, qs, noFilter);
	}

	/**
	* Navigates relationship of type USED_BY, without filtering.
	*
	* @param epmM EPMDocumentMaster
	* @return QueryResult of the navigation.
	*/
	public QueryResult navigateUsedBy(EPMDocumentMaster epmM, QuerySpec qs) throws WTException
	{
		// The short overload always passes noFilter true, so results are never filtered.
		return navigateUsedBy(epmM, qs, true);
	}

	/**
	* Navigates relationship of type USED_BY.
	*
	* @param epmM EPMDocumentMaster
	* @return QueryResult of the navigation.
	*/
	public QueryResult navigateUsedBy(EPMDocumentMaster epmM, QuerySpec qs, boolean noFilter) throws WTException
	{
		Relationship relationship = Relationship.USED_BY;
		return EPMNavigateUtility.navigate(epmM, relationship, qs, noFilter);
	}

	public WTKeyedMap navigateUsedBy(WTCollection primaryBusinessObjects, QuerySpec qs, boolean noFilter) throws WTException
	{
		Relationship relationship = Relationship.USED_BY;
		return EPMNavigateUtility.navigate(primaryBusinessObjects, relationship, qs, noFilter);
	}

   /**
    * Navigates relationship of type USES to iterations selected by the
    * passed ConfigSpec, without filtering.
    * 
    * @param epmM
    *            EPMDocument
    * @param spec query spec applied to the returned query result
    * @param configSpec
    *            ConfigSpec to be used in search conditions
    * @return QueryResult of the navigation.
    */
   public QueryResult navigateUsesToIteration(EPMDocument epmM, QuerySpec spec, ConfigSpec configSpec)
           throws WTException, ConfigException {
       // This passes noFilter true, so the iterations are not filtered.
       return navigateUsesToIteration(epmM, spec, true, configSpec);
   }

   /**
    * Navigates relationship of type USES to iterations selected by the
    * passed ConfigSpec.
    * 
    * @param epmM
    *            EPMDocument
    * @param spec query spec applied to the returned query result
    * @param noFilter <code>true</code> disables filtering of the result.
    * @param configSpec
    *            ConfigSpec to be used in search conditions
    * @return QueryResult of the navigation.
    */
   public QueryResult navigateUsesToIteration(EPMDocument epmM, QuerySpec spec, boolean noFilter, ConfigSpec configSpec)
           throws WTException, ConfigException {

       // The document's id is used as the starting point for the master-to-iteration navigation.
       // The ConfigSpec then picks which iteration is returned for each related master.
       return EPMNavigateUtility.navigateMasterToIteration(
               EPMNavigateUtility.getId(epmM), Relationship.USES, spec, noFilter, configSpec);
   }

   /**
    * Navigates relationship of type USES to iterations selected by the
    * passed ConfigSpec.
    * 
    * @param primaryBusinessObjects
    *            WTCollection of the objects to navigate from
    * @param spec query spec applied to the returned query result
    * @param noFilter <code>true</code> disables filtering of the result.
    * @param configSpec
    *            ConfigSpec to be used in search conditions
    * @return WTKeyedMap of the navigation.
    */
   public WTKeyedMap navigateUsesToIteration(WTCollection primaryBusinessObjects, QuerySpec spec, boolean noFilter,
           ConfigSpec configSpec) throws WTException {
       Relationship relationship = Relationship.USES;
       return EPMNavigateUtility.navigate(
               primaryBusinessObjects, relationship, spec, noFilter, configSpec);
   }

	/**
	* Navigates relationship of type REFERENCES, without filtering.
	*
	* @param epmM EPMDocument
	* @return QueryResult of the navigation.
	*/
	public QueryResult navigateReferences(EPMDocument epmM, QuerySpec qs) throws WTException
	{
		// This passes noFilter true, so results are not filtered.
		return navigateReferences(epmM, qs, true);
	}

	/**
	* Navigates relationship of type REFERENCES.
	*
	* @param epmM EPMDocument
	* @return QueryResult of the navigation.
	*/
	public QueryResult navigateReferences(EPMDocument epmM, QuerySpec qs, boolean noFilter) throws WTException
	{
		Relationship relationship = Relationship.REFERENCES;
		return EPMNavigateUtility.navigate(epmM, relationship, qs, noFilter);
	}

	public WTKeyedMap navigateReferences(WTCollection primaryBusinessObjects, QuerySpec qs, boolean noFilter) throws WTException
	{
		Relationship relationship = Relationship.REFERENCES;
		return EPMNavigateUtility.navigate(primaryBusinessObjects, relationship, qs, noFilter);
	}

	/**
	* Navigates relationship of type REFERENCED_BY, without filtering.
	*
	* @param epmM DocumentMaster
	* @return QueryResult of the navigation.
	*/
	public QueryResult navigateReferencedBy(DocumentMaster epmM, QuerySpec qs) throws WTException
	{
		// This passes noFilter true, so results are not filtered.
		return navigateReferencedBy(epmM, qs, true);
	}

	/**
	* Navigates relationship of type REFERENCED_BY.
	*
	* @param epmM DocumentMaster
	* @return QueryResult of the navigation.
	*/
	public QueryResult navigateReferencedBy(DocumentMaster epmM, QuerySpec qs, boolean noFilter) throws WTException
	{
		Relationship relationship = Relationship.REFERENCED_BY;
		// The cast selects the single-object overload of navigate rather than the collection
		// overload.
		return EPMNavigateUtility.navigate((Persistable) epmM, relationship, qs, noFilter);
	}

	public WTKeyedMap navigateReferencedBy(WTCollection primaryBusinessObjects, QuerySpec qs, boolean noFilter) throws WTException
	{
		Relationship relationship = Relationship.REFERENCED_BY;
		return EPMNavigateUtility.navigate(primaryBusinessObjects, relationship, qs, noFilter);
	}

   /**
    * Navigates relationship of type REFERENCES to iterations selected by the
    * passed ConfigSpec, without filtering.
    * 
    * @param epmM
    *            EPMDocument
    * @param spec query spec applied to the returned query result
    * @param configSpec
    *            ConfigSpec to be used in search conditions
    * @return QueryResult of the navigation.
    */
   public QueryResult navigateReferencesToIteration(EPMDocument epmM, QuerySpec spec, ConfigSpec configSpec)
           throws WTException, ConfigException {
       // This passes noFilter true, so the iterations are not filtered.
       return navigateReferencesToIteration(epmM, spec, true, configSpec);
   }

   /**
    * Navigates relationship of type REFERENCES to iterations selected by the
    * passed ConfigSpec.
    * 
    * @param epmM
    *            EPMDocument
    * @param spec query spec applied to the returned query result
    * @param noFilter <code>true</code> disables filtering of the result.
    * @param configSpec
    *            ConfigSpec to be used in search conditions
    * @return QueryResult of the navigation.
    */
   public QueryResult navigateReferencesToIteration(EPMDocument epmM, QuerySpec spec, boolean noFilter, ConfigSpec configSpec)
           throws WTException, ConfigException {
       Relationship relationship = Relationship.REFERENCES;
       
       return EPMNavigateUtility.navigateMasterToIteration(
               EPMNavigateUtility.getId(epmM), relationship, spec, noFilter, configSpec);
   }

   /**
    * Navigates relationship of type REFERENCES to iterations selected by the
    * passed ConfigSpec.
    * 
    * @param primaryBusinessObjects
    *            WTCollection of the objects to navigate from
    * @param spec query spec applied to the returned query result
    * @param noFilter <code>true</code> disables filtering of the result.
    * @param configSpec
    *            ConfigSpec to be used in search conditions
    * @return WTKeyedMap of the navigation.
    */
   public WTKeyedMap navigateReferencesToIteration(WTCollection primaryBusinessObjects, QuerySpec spec,
           boolean noFilter, ConfigSpec configSpec) throws WTException {
       Relationship relationship = Relationship.REFERENCES;
       
       return EPMNavigateUtility.navigate(primaryBusinessObjects, relationship, spec, noFilter, configSpec);
   }

   /**
    * Navigates down "uses" recursively to iteration level, up to the
    * specified depth, without filtering.
    *
    * @param epmM EPMDocument
    * @param configSpec ConfigSpec to be used in search condition
    * @param depth search depth
    * @return EPMRecursiveResultSet returns structures over EPMMemberLink (uses)
    */
   public EPMRecursiveResultSet navigateUsesToIteration(EPMDocument epmM, QuerySpec spec, ConfigSpec configSpec, int depth)
           throws WTException, ConfigException {
       // This passes noFilter true and keeps the caller's depth.
       return navigateUsesToIteration(epmM, spec, true, configSpec, depth);
   }

   /**
    * Navigates down "uses" recursively to iteration level, up to the
    * specified depth.
    *
    * @param epmM EPMDocument
    * @param noFilter <code>true</code> disables filtering of the result.
    * @param configSpec ConfigSpec to be used in search condition
    * @param depth search depth
    * @return EPMRecursiveResultSet returns structures over EPMMemberLink (uses)
    */
   public EPMRecursiveResultSet navigateUsesToIteration(EPMDocument epmM, QuerySpec spec, boolean noFilter, ConfigSpec configSpec, int depth)
           throws WTException, ConfigException {
       try {
           // A new Hashtable is passed on every call, so nothing from one navigation carries over
           // to the next. The link class and role name must match, here EPMMemberLink with "uses".
           return EPMRecursiveQueryUtility.navigateDownRecursive(epmM, spec, noFilter, configSpec, EPMMemberLink.class, "uses",
                   depth, new Hashtable());
       } catch (WTPropertyVetoException pve) {
           throw new WTException(pve);
       }
   }

   /**
    * Navigates down "references" recursively to iteration level, up to the
    * specified depth, without filtering.
    *
    * @param epmM EPMDocument
    * @param configSpec ConfigSpec to be used in search condition
    * @param depth search depth
    * @return EPMRecursiveResultSet returns structures over EPMReferenceLink (references)
    */
   public EPMRecursiveResultSet navigateReferencesToIteration(EPMDocument epmM, QuerySpec spec, ConfigSpec configSpec, int depth)
           throws WTException, ConfigException {
       // This passes noFilter true and keeps the caller's depth.
       return navigateReferencesToIteration(epmM, spec, true, configSpec, depth);
   }

   /**
    * Navigates down "references" recursively to iteration level, up to the
    * specified depth.
    *
    * @param epmM EPMDocument
    * @param noFilter <code>true</code> disables filtering of the result.
    * @param configSpec ConfigSpec to be used in search condition
    * @param depth search depth
    * @return EPMRecursiveResultSet returns structures over EPMReferenceLink (references)
    */
   public EPMRecursiveResultSet navigateReferencesToIteration(EPMDocument epmM, QuerySpec spec, boolean noFilter, ConfigSpec configSpec, int depth)
           throws WTException, ConfigException {
       try {
           // The link class and role name go together, here EPMReferenceLink with "references". A
           // new Hashtable is passed on each call.
           return EPMRecursiveQueryUtility.navigateDownRecursive(epmM, spec, noFilter, configSpec, EPMReferenceLink.class, "references",
                   depth, new Hashtable());
       } catch (WTPropertyVetoException pve) {
           throw new WTException(pve);
       }
   }

   /**
    * Navigates relationship of type GENERIC.
    * 
    * @param epmM
    *            EPMDocument
    * @param spec query spec applied to the returned query result
    * @param noFilter <code>true</code> disables filtering of the result.
    * @return QueryResult of the navigation.
    */
   public QueryResult navigateGeneric(EPMDocument epmM, QuerySpec spec, boolean noFilter) throws WTException {

       Relationship relationship = Relationship.GENERIC;
       return EPMNavigateUtility.navigate(epmM, relationship, spec, noFilter);
   }

   /**
    * Navigates relationship of type GENERIC.
    * 
    * @param primaryBusinessObjects
    *            WTCollection of the objects to navigate from
    * @param spec query spec applied to the returned query result
    * @param noFilter <code>true</code> disables filtering of the result.
    * @return WTKeyedMap of the navigation.
    */
   public WTKeyedMap navigateGeneric(WTCollection primaryBusinessObjects, QuerySpec spec, boolean noFilter)
           throws WTException {
       Relationship relationship = Relationship.GENERIC;

       return EPMNavigateUtility.navigate(primaryBusinessObjects, relationship, spec, noFilter);
   }

   /**
    * Navigates relationship of type GENERIC to iterations selected by the
    * passed ConfigSpec.
    * 
    * @param epmM
    *            EPMDocument
    * @param spec query spec applied to the returned query result
    * @param noFilter <code>true</code> disables filtering of the result.
    * @param configSpec
    *            ConfigSpec to be used in search conditions
    * @return QueryResult of the navigation.
    */
   public QueryResult navigateGenericToIteration(EPMDocument epmM, QuerySpec spec, boolean noFilter, ConfigSpec configSpec)
           throws WTException, ConfigException {

       Relationship relationship = Relationship.GENERIC;

       return EPMNavigateUtility.navigateMasterToIteration(
               EPMNavigateUtility.getId(epmM), relationship, spec, noFilter, configSpec);
   }

   /**
    * Navigates relationship of type GENERIC to iterations selected by the
    * passed ConfigSpec.
    * 
    * @param primaryBusinessObjects
    *            WTCollection of the objects to navigate from
    * @param spec query spec applied to the returned query result
    * @param noFilter <code>true</code> disables filtering of the result.
    * @param configSpec
    *            ConfigSpec to be used in search conditions
    * @return WTKeyedMap of the navigation.
    */
   public WTKeyedMap navigateGenericToIteration(WTCollection primaryBusinessObjects, QuerySpec spec, boolean noFilter,
           ConfigSpec configSpec) throws WTException {
       Relationship relationship = Relationship.GENERIC;
       
       return EPMNavigateUtility.navigate(primaryBusinessObjects, relationship, spec, noFilter, configSpec);
   }

	/**
	* Navigates relationship of type VARIANT.
	*
	* @param epmM EPMDocumentMaster
	* @return QueryResult of the navigation.
	*/
	public QueryResult navigateVariant(EPMDocumentMaster epmM, QuerySpec qs, boolean noFilter) throws WTException
	{
		Relationship relationship = Relationship.VARIANT;
		return EPMNavigateUtility.navigate(epmM, relationship, qs, noFilter);
	}

	public WTKeyedMap navigateVariant(WTCollection primaryBusinessObjects, QuerySpec qs, boolean noFilter) throws WTException
	{
		Relationship relationship = Relationship.VARIANT;
		return EPMNavigateUtility.navigate(primaryBusinessObjects, relationship, qs, noFilter);
	}

	/**
	* Navigates relationship of type CONTAINS.
	*
	* @param table EPMFamilyTable
	* @return QueryResult of the navigation.
	*/
	public QueryResult navigateContains(EPMFamilyTable table, QuerySpec qs, boolean noFilter) throws WTException
	{
		Relationship relationship = Relationship.CONTAINS;
		return EPMNavigateUtility.navigate(table, relationship, qs, noFilter);
	}

	public WTKeyedMap navigateContains(WTCollection primaryBusinessObjects, QuerySpec qs, boolean noFilter) throws WTException
	{
		Relationship relationship = Relationship.CONTAINS;
		return EPMNavigateUtility.navigate(primaryBusinessObjects, relationship, qs, noFilter);
	}

   /**
    * Navigates relationship of type CONTAINS to iterations selected by the
    * passed ConfigSpec.
    * 
    * @param table
    *            EPMFamilyTable
    * @param spec query spec applied to the returned query result
    * @param noFilter <code>true</code> disables filtering of the result.
    * @param configSpec
    *            ConfigSpec to be used in search conditions
    * @return QueryResult of the navigation.
    */
   public QueryResult navigateContains(EPMFamilyTable table, QuerySpec spec, boolean noFilter, ConfigSpec configSpec)
           throws WTException, ConfigException {
		// Unlike the uses and references overloads, this goes through navigateToIteration rather
		// than navigateMasterToIteration.
		return EPMNavigateUtility.navigateToIteration(EPMNavigateUtility.getId(table), Relationship.CONTAINS, spec,
				noFilter, configSpec);
	}
	/**
	* Navigates relationship of type CONTAINED_IN.
	*
	* @param table EPMDocument
	* @return QueryResult of the navigation.
	*/
	public QueryResult navigateContainedIn(EPMDocument table, QuerySpec qs, boolean noFilter) throws WTException
	{
		Relationship relationship = Relationship.CONTAINED_IN;
		return EPMNavigateUtility.navigate(table, relationship, qs, noFilter);
	}

	public WTKeyedMap navigateContainedIn(WTCollection primaryBusinessObjects, QuerySpec qs, boolean noFilter) throws WTException
	{
		Relationship relationship = Relationship.CONTAINED_IN;
		return EPMNavigateUtility.navigate(primaryBusinessObjects, relationship, qs, noFilter);
	}

   /**
    * Navigates relationship of type CONTAINED_IN to iterations selected by the
    * passed ConfigSpec.
    * 
    * @param epmM
    *            EPMDocument
    * @param spec query spec applied to the returned query result
    * @param noFilter <code>true</code> disables filtering of the result.
    * @param configSpec
    *            ConfigSpec to be used in search conditions
    * @return QueryResult of the navigation.
    */
   public QueryResult navigateContainedIn(EPMDocument epmM, QuerySpec spec, boolean noFilter, ConfigSpec configSpec)
           throws WTException, ConfigException {
       // This ConfigSpec overload uses CONTAINED_IN_OLD, while the overloads without a ConfigSpec
       // use CONTAINED_IN. The two can return different results for the same document.
       return EPMNavigateUtility.navigateToIteration(EPMNavigateUtility.getId(epmM), Relationship.CONTAINED_IN_OLD,
               spec, noFilter, configSpec);
   }

	/**
	* Searches all instances of the class passed in by linkClass whose
	* role A or role B is the given object.
	*
	* @param roleObject RoleObject of relationship
	* @param linkClass Class of particular relationship
	*/
	public QueryResult navigateBothRoles(EPMDocument roleObject, Class linkClass) throws WTException
	{
		QuerySpec qs = new QuerySpec(linkClass);

		// Link roles are matched on the persisted object id. An object with no persisted identity
		// cannot be looked up here.
		Long id = (Long) roleObject.getPersistInfo().getObjectIdentifier().getId();

		// The two conditions are joined by OR, so a link is returned whether the document holds
		// role A or role B. A link holding it in both roles is one row and is returned once.
		qs.appendWhere(new SearchCondition(linkClass, "roleAObjectRef.key.id", "=", id), new int[]{0, -1});
		qs.appendOr();
		qs.appendWhere(new SearchCondition(linkClass, "roleBObjectRef.key.id", "=", id), new int[]{0, -1});

		return (QueryResult)PersistenceHelper.manager.find((StatementSpec)qs);

	}

	/** Navigates a given link class and role.
	*
	* @param primaryBusinessObjects the input business objects.
	* @param linkClass the link class to be navigated on.
	* @param role the role to be navigated to.
	* @param qs a QuerySpec to be applied to the resulting set
	* @param noFilter <code>true</code> disables filtering of the result.
	* @return the QueryResult.
	* @exception WTException if method was unable to complete its work for any reason.
	*/
	public QueryResult navigate(QueryResult primaryBusinessObjects, Class linkClass, String role, QuerySpec qs, boolean noFilter)
	throws WTException
	{
		Relationship relationship = new Relationship(linkClass,role);
		// The query result's objects are copied into a WTArrayList for the collection-based
		// navigation. The QueryResultProcessor turns the outcome back into a single QueryResult.
		return (QueryResult)EPMNavigateUtility.navigate(new WTArrayList(primaryBusinessObjects.getObjectVectorIfc().getVector()), relationship,qs,new EPMNavigateUtility.QueryResultProcessor(noFilter),false);
	}

	/**
    * Navigates query result that is the result of query for master to query
    * result composed of Iterations
    * 
    * @param primaryBusinessObjects the input business objects
    * @param linkClass the link class of the master-iteration relationship
    * @param qs a QuerySpec to be applied to the resulting set
    * @param noFilter <code>true</code> disables filtering of the result.
    * @param configSpec config spec to be used for iteration query
    * @return the QueryResult.
    * @exception WTException if method was unable to complete its work for any
    *                reason.
    */
	public QueryResult navigateMasterToIteration(QueryResult primaryBusinessObjects, Class linkClass, QuerySpec qs, boolean noFilter, ConfigSpec configSpec)
	throws WTException
	{

	// The role is always "roleBObject" here. Only the link class can be chosen, unlike
	// navigateToIteration below, which takes the role from the caller.
	EPMDocumentMaster[] ids = EPMNavigateUtility.getIds(primaryBusinessObjects);
			
			return EPMNavigateUtility.navigateMasterToIteration(ids,
				new Relationship(linkClass,"roleBObject"), qs, noFilter,configSpec);
	}

	/** Navigates the given link class and role from the objects of the query
	* result to iterations.
	*
	* @param primaryBusinessObjects the input business objects
	* @param linkClass the link class of the relationship
	* @param role the role to be navigated to
	* @param qs a QuerySpec to be applied to the resulting set
	* @param noFilter <code>true</code> disables filtering of the result.
	* @param configSpec config spec to be used for iteration query
	* @return the QueryResult.
	* @exception WTException if method was unable to complete its work for any
	*                reason.
	*/
	public QueryResult navigateToIteration(QueryResult primaryBusinessObjects, Class linkClass, String role, QuerySpec qs, boolean noFilter, ConfigSpec configSpec)
	throws WTException
	{
		// The masters are taken from the query result and navigated with the caller's link class
		// and role. The ConfigSpec picks the iterations.
		EPMDocumentMaster[] ids = EPMNavigateUtility.getIds(primaryBusinessObjects);
		return EPMNavigateUtility.navigateToIteration(ids, new Relationship(linkClass,role), qs,noFilter,configSpec);
	}

	/**
	* Navigates the given link class and role for each object of the collection.
	*
	* @exception WTException Throws if search query can't be executed
	* @param noFilter <code>true</code> disables filtering of the result.
	*/
	public WTKeyedMap navigate(WTCollection collection, Class linkClass, String role, QuerySpec qs, boolean noFilter)
	throws WTException
	{
		// The Relationship is built from the caller's link class and role. A mismatched pair fails
		// inside the navigation, not here.
		Relationship relationship = new Relationship(linkClass,role);
		return EPMNavigateUtility.navigate(collection, relationship, qs,noFilter);
	}

	/** Sets build attributes to publish for build rules in given map on
    * the place specified by publishedOn. Only rules whose attributes type
    * for publishedOn is user defined are accepted.
    * 
    * @param ruleToDefinitions
    *            - map of rules (key) and lists of attribute definition paths
    *            (value)
    * @param publishedOn
    *            - where on to publish attributes
    * @param removeCurrentOnes
    *            - when <code>false</code>, attributes currently defined on
    *            publishedOn for the given rules are deleted first
    * @exception WTException
    *                thrown by Windchill
    * @exception WTPropertyVetoException
    *                thrown by Windchill
    */
	public void setAttributesToPublish( WTKeyedMap ruleToDefinitions, int publishedOn, boolean removeCurrentOnes )
	throws WTException, WTPropertyVetoException
	{
		// Every rule is checked before anything is deleted or saved. A single rule whose attribute
		// setting for publishedOn is not 3 (user defined) rejects the whole map, so nothing is
		// changed.
		try {

			WTHashSet unsupportedRules = new WTHashSet();
			{
				Iterator iterator = ruleToDefinitions.wtKeySet().persistableIterator();
				while (iterator.hasNext())
				{
					EPMBuildRule buildRule = (EPMBuildRule) iterator.next();
					// 3: user defined attributes
					if (buildRule.getAttributes(publishedOn) != 3)
					{
						unsupportedRules.add(buildRule);
					}
				}
			}
			// The exception carries no list of the rejected rules. Only the count is checked.
			if (unsupportedRules.size() > 0)
			{
				throw new WTException( "EPMBuilDRule type is not USER_DEFINED" );
			}

			// Stored attributes are deleted only when removeCurrentOnes is false. When it is true,
			// the new attributes are saved next to the existing ones.
			if (!removeCurrentOnes)
			{
				QuerySpec querySpec = new QuerySpec( EPMBuildAttribute.class );

				SearchCondition searchCondition1 = new SearchCondition( EPMBuildAttribute.class, "publishedOn", "=", publishedOn );
				querySpec.appendWhere(searchCondition1, new int[] { 0 });
				querySpec.appendAnd();
				// This matches stored attributes for every rule key in the map at once. Together
				// with the publishedOn condition, only this placement's attributes for these rules
				// are removed.
				SearchCondition searchCondition = new SearchCondition(
						EPMBuildAttribute.class,
						"ruleReference.key.id",
						ruleToDefinitions.wtKeySet().toArray( new long[ruleToDefinitions.wtKeySet().size()] ));
			querySpec.appendWhere( searchCondition, new int[]{ 0 } );

				// The old attributes are deleted as one set, and only when the query found some.
				QueryResult qr = PersistenceHelper.manager.find((StatementSpec)querySpec);
				if (qr.size()>0)
				{
					WTHashSet oldAttributes = new WTHashSet(qr.getObjectVectorIfc().getVector());
					PersistenceHelper.manager.delete(oldAttributes);
				}

			}


			// One AttributeDefinitionReference is built per distinct path. A path named by several
			// rules is resolved only once. Each map value must be an ArrayList of String paths, or
			// the casts fail.
			HashMap references = new HashMap();
			{
				Iterator iterator = ruleToDefinitions.values().iterator();
				while(iterator.hasNext())
				{
					ArrayList ar = (ArrayList)iterator.next();
					for (int i = 0; i < ar.size(); ++i)
					{
						String iba = (String) ar.get(i);
						if (references.get(iba)==null)
						{
							AttributeDefinitionReference ref =
									IBADefinitionObjectsFactory.newAttributeDefinitionReference(IBADefinitionHelper.service.getAttributeDefDefaultViewByPath(iba));
							references.put(iba, ref);
						}
					}
				}
			}


			WTHashSet attributes = new WTHashSet();
			Iterator iterator = ruleToDefinitions.wtKeySet().persistableIterator();
			while (iterator.hasNext())
			{
				EPMBuildRule buildRule = (EPMBuildRule) iterator.next();
				ArrayList iba = (ArrayList)ruleToDefinitions.get(buildRule);
				// A rule mapped to null gets no new attributes. Its old ones were still deleted
				// above when removeCurrentOnes is false.
				if (iba != null)
				{
					for (int i = 0, size = iba.size(); i < size; ++i)
					{
						EPMBuildAttribute attr = EPMBuildAttribute.newEPMBuildAttribute(buildRule, (AttributeDefinitionReference) references.get((String)iba.get(i)), publishedOn);
						attributes.add(attr);
					}
				}
			}
			// The save is skipped when every list is empty or null, so an empty request saves
			// nothing.
			if (attributes.size()>0)
				PersistenceHelper.manager.save(attributes);
		}
		catch (RemoteException e)
		{
			throw new WTException(e);
		}
	}

	/** Retrieves collections of build attributes that should be published for
     * provided build rules on the place specified by publishedOn.
     * 
     * @param buildRules
     *            - EPMBuildRules which define attributes to publish
     * @param publishedOn
     *            - where on to publish attributes
     * 
     * @return map of rules to lists of attributes that should be published
     * @exception WTException
     *                - thrown by Windchill
     */
	public WTKeyedMap getAttributesToPublish(WTCollection buildRules, int publishedOn)
	throws WTException
	{
		// The map pairs each rule with its build source. The overload below reads attribute names
		// from the source's type.
		WTValuedMap input = new WTValuedHashMap();
		{
			Iterator iterator = buildRules.persistableIterator();
			while (iterator.hasNext())
			{
				EPMBuildRule buildRule = (EPMBuildRule) iterator.next();
				input.put(buildRule, buildRule.getBuildSource());
			}
		}
		return getAttributesToPublish(input, publishedOn);
	}


    /**
     * Retrieves collections of build attributes that should be published for
     * provided build rules on the place specified by publishedOn.
	 *
     * @param buildRules
     *            - Map of rules (key) and build sources (values). Keys must be
     *            EPMBuildRule objects; values must be typed objects whose type
     *            defines the available attributes
	 *
     * @return map of rules to lists of attributes that should be published
     * @exception WTException
     *                thrown by Windchill
     */
	public WTKeyedMap getAttributesToPublish(WTValuedMap buildRules, int publishedOn)
	throws WTException
	{
		// The log calls are guarded, so the string joining only runs when that level is on.
		if (logger.isTraceEnabled()) logger.trace("Entering getAttributesToPublish");
		if (logger.isDebugEnabled()) logger.debug("rules = " + buildRules + " publishedOn = " + publishedOn);
		ArrayList doNotPublishAttributesRules = new ArrayList();
		ArrayList publishAllAttributesRules = new ArrayList();
		ArrayList publishDefaultAttributesRules = new ArrayList();
		ArrayList publishUserDefinedAttributesRules = new ArrayList();
		{
			Iterator iterator = buildRules.wtKeySet().persistableIterator();
			while (iterator.hasNext())
			{
				EPMBuildRule buildRule = (EPMBuildRule) iterator.next();
				// Rules without the build attributes role never appear in the returned map. Rules
				// whose setting is outside 0..3 are left out too. Callers must tell a missing key
				// apart from an empty list.
				if (!buildRule.isBuildAttributesRole())
					continue;
				switch (buildRule.getAttributes(publishedOn))
				{
					case 0: // publish all
						publishAllAttributesRules.add(buildRule);
						break;
					case 1: // do not publish
						doNotPublishAttributesRules.add(buildRule);
						break;
					case 2: // publish default
						publishDefaultAttributesRules.add(buildRule);
						break;
					case 3: // user defined
						publishUserDefinedAttributesRules.add(buildRule);
						break;
					default:
						break;
				}
			}
		}
		if (logger.isDebugEnabled())
		{
			logger.debug("doNotPublishAttributes = " + doNotPublishAttributesRules);
			logger.debug("publishAllAttributes = " + publishAllAttributesRules);
			logger.debug("publishDefaultAttributes = " + publishDefaultAttributesRules);
			logger.debug("publishUserDefinedAttributes = " + publishUserDefinedAttributesRules);
		}

		// Each rule falls into exactly one bucket, so no later step overwrites an earlier entry.
		WTKeyedHashMap output = new WTKeyedHashMap();
		//process DO_NOT_PUBLISH rules
		for (int i=0, size=doNotPublishAttributesRules.size();i<size; ++i)
			output.put((EPMBuildRule) doNotPublishAttributesRules.get(i), new ArrayList());
		//process PUBLISH_ALL rules
		for (int i=0, size=publishAllAttributesRules.size();i<size; ++i)
		{
			EPMBuildRule buildRule = (EPMBuildRule) publishAllAttributesRules.get(i);
			ArrayList tmp = new ArrayList();
			// The attribute names come from the soft type of the rule's build source, which is the
			// value in buildRules and not the rule itself. A null attribute array gives an empty
			// list.
			AttributeTypeIdentifier[] attributes = EPMSoftTypeServerUtilities.getSoftSchemaAttributes(((Typed) buildRules.getPersistable(buildRule)).getTypeDefinitionReference());
			if (attributes != null)
				for (int j=0;j<attributes.length;++j)
					tmp.add(EPMSoftTypeServerUtilities.getExternalHid(attributes[j]).trim());
			output.put(buildRule, tmp);
		}


		//process PUBLISH_DEFAULT rules
		if (publishDefaultAttributesRules.size() > 0)
		{
			// get values for preference
			for (int i=0, size=publishDefaultAttributesRules.size(); i<size; ++i)
			{
				EPMBuildRule buildRule = (EPMBuildRule) publishDefaultAttributesRules.get(i);
				// The preference container is taken from the build target, not the build source.
				// For publishedOn 4 (master) it is the target master's container.
				WTPart buildSource = (WTPart) buildRule.getBuildTarget();
				String attributesToPublish = null;
				WTContainerRef containerRef = null;
				WTPart part = null;
				// 4: published on master
				if (publishedOn == 4)
				{
					containerRef = ((WTContained)buildSource.getMaster()).getContainerReference();
				}
				else
					containerRef = ((WTContained)buildSource).getContainerReference();
				ArrayList attributes = new ArrayList();
				// Only publishedOn 1 to 4 read a preference. Any other value leaves
				// attributesToPublish null, so the rule maps to an empty list.
				switch (publishedOn)
				{
					case 1: // part
						{
						Integer buildType = buildRule.getBuildType();
							// For parts, a key specific to the rule's build type is tried first.
							// The general part key is used only when that one is unset.
							attributesToPublish = (String) PreferenceHelper.service.getValue(containerRef,
									"/wt/epm/build/DefaultType/wt.epm.build.buildAttributesToPart/"+
									buildType.toString(),"WINDCHILL", null);
						if (attributesToPublish == null)
						{
							attributesToPublish = (String) PreferenceHelper.service.getValue(containerRef,
									"/wt/epm/build/DefaultType/wt.epm.build.buildAttributesToPart",
									"WINDCHILL", null);
						}
						}
						break;
					case 2: // link
						attributesToPublish = (String) PreferenceHelper.service.getValue(containerRef,
								"/wt/epm/build/DefaultType/wt.epm.build.buildAttributesToLink","WINDCHILL", null);
						break;
					case 3: // occurrence
						attributesToPublish = (String) PreferenceHelper.service.getValue(containerRef,
								"/wt/epm/build/DefaultType/wt.epm.build.buildAttributesToOccurrence","WINDCHILL", null);
						break;
					case 4: // master
						attributesToPublish = (String) PreferenceHelper.service.getValue(containerRef,
								"/wt/epm/build/DefaultType/wt.epm.build.buildAttributesToMaster","WINDCHILL", null);
						break;
					default:
						break;
				}
				// The delimiter is read from the same container as the attribute list, so both
				// preferences come from one place.
				String delimeter = (String) PreferenceHelper.service.getValue(containerRef,
						"/wt/epm/build/DefaultType/wt.epm.build.attributesDelimiter", "WINDCHILL", null);
				if (logger.isDebugEnabled()) logger.debug("rule = " + buildRule + " attributeNames = " + attributesToPublish);
				// A null or blank preference gives the rule an empty list.
				if (attributesToPublish != null && !"".equals(attributesToPublish.trim()))
				{
					TypeDefinitionReference typeRef = ((Typed) buildRules.getPersistable(buildRule)).getTypeDefinitionReference();
					// The set of names defined by the type is built once per rule and used to
					// check each token.
					HashSet attrBANames = new HashSet();
					AttributeTypeIdentifier[] ids = EPMSoftTypeServerUtilities.getSoftSchemaAttributes(typeRef);
					if (ids != null)
						for (int j=0;j<ids.length;++j)
							attrBANames.add(EPMSoftTypeServerUtilities.getExternalHid(ids[j]).trim());
					//adding all attributes
					if (attributesToPublish.equals("*"))
					{
						attributes.addAll(attrBANames);
					}
					else
					{
						// Each token is trimmed and kept only if the build source type defines it,
						// so unknown names are dropped without error. The list follows the
						// preference order, and a name repeated there is added twice. For example,
						// "A, B, X" with delimiter "," on a type defining A and B gives [A, B].
						for (StringTokenizer tokenizer = new StringTokenizer(attributesToPublish,delimeter); tokenizer
								.hasMoreTokens();)
						{
							String attributeName = tokenizer.nextToken().trim();
							if (attrBANames.contains(attributeName))
								attributes.add(attributeName);
						}
					}
				}
				output.put(buildRule, attributes);
			}
		}

		//process PUBLISH_USER_DEFINED rules
		if (publishUserDefinedAttributesRules.size() > 0)
		{
			// Each rule is mapped to itself. Its values then give the rule keys for the query, and
			// getPersistable turns an attribute's rule reference back into the rule.
			WTValuedHashMap tmp = new WTValuedHashMap();
			for (int i=0, size=publishUserDefinedAttributesRules.size(); i<size; ++i)
			{
				EPMBuildRule buildRule = (EPMBuildRule) publishUserDefinedAttributesRules.get(i);
				tmp.put(buildRule, buildRule);
			}
			QuerySpec querySpec = new QuerySpec( EPMBuildAttribute.class );
			SearchCondition searchCondition1 = new SearchCondition(EPMBuildAttribute.class, "publishedOn", "=", publishedOn );
			querySpec.appendWhere(searchCondition1, new int[] { 0 });
			querySpec.appendAnd();
			SearchCondition searchCondition = new SearchCondition(
					EPMBuildAttribute.class,
					"ruleReference.key.id",
					tmp.wtValues().toArray( new long[tmp.wtValues().size()] ));
			querySpec.appendWhere( searchCondition, new int[]{ 0 } );

			QueryResult qr = PersistenceHelper.manager.find((StatementSpec)querySpec);
			if (qr.size()>0)
			{
				while (qr.hasMoreElements())
				{
					EPMBuildAttribute attribute = (EPMBuildAttribute) qr.nextElement();
					EPMBuildRule rule = (EPMBuildRule) tmp.getPersistable(attribute.getRuleReference());
					// Lists are created only when a stored attribute is found. A user-defined rule
					// with no stored attributes is absent from the output, not mapped to an empty
					// list.
					ArrayList s = (ArrayList) output.get(rule);
					if (s == null)
					{
						s = new ArrayList();
						output.put(rule,s);
					}
					// The names are trimmed in the same way as in the other branches, so all lists
					// can be compared with names from the soft type.
					s.add(IBAModel.getExternalHid(attribute.getDefinition()).trim());
				}
			}
		}
		if (logger.isTraceEnabled()) logger.trace("Leaving getAttributesToPublish with result = " + output);
		return output;
	}

}
