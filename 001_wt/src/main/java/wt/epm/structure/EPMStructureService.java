package wt.epm.structure;

import java.util.Collection;
import java.util.Set;

import wt.doc.DocumentMaster;
import wt.enterprise.CopyObjectInfo;
import wt.epm.EPMAuthoringAppType;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.epm.familytable.EPMFamilyTable;
import wt.epm.workspaces.EPMWorkspace;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTList;
import wt.fc.collections.WTValuedMap;
import wt.filter.NavigationCriteria;
import wt.method.RemoteInterface;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.config.ConfigException;
import wt.vc.config.ConfigSpec;

/**
 * Navigates the structure, variant, family table and build links between EPM objects.
 **/

@RemoteInterface
public interface EPMStructureService {
	
	/**
	 * Kinds of build rule that the build navigation methods can be narrowed to through their
	 * Set<BuildRuleType> types argument; a null set there means every rule is navigated. By the
	 * comments on the values, the kinds overlap. STRUCTURE covers both the owner link of OWNER and
	 * the image to image link of IMAGE. CONTRIBUTING_CONTENT is the wider form of
	 * CONTRIBUTING_IMAGE. So a set holding a wide kind and its narrow kind asks for the same links
	 * as the wide kind alone. The navigate methods that take a ConfigSpec also declare
	 * ConfigException, while the collection overloads declare only WTException, so callers handle
	 * the two differently.
	 */
	public enum BuildRuleType {
	    /**
	     * Link between image and its owner.
	     **/
		OWNER,
		
		/**
		 * Link between image and contribution.
		 **/
		CONTRIBUTING_IMAGE,
		
		/**
		 * Any link between images.
		 **/
		IMAGE,
		
		/**
		 * Link between image and its owner or image to image link.
		 **/
		STRUCTURE,
		
		/**
		 * Link between image and any contribution.
		 **/
		CONTRIBUTING_CONTENT
	}

    /**
     * Navigates to an <code>EPMDocument</code>'s using documents.
     * @param doc the document to use to navigate on.
     * @param query the query specification of the using documents
     * @exception WTException thrown in case of failures.
     * @return the result set.
     */

    public QueryResult navigateUses(EPMDocument doc, QuerySpec query)
         throws WTException;
         

    /**
     * Navigates to an <code>EPMDocument</code>'s using documents. Overload use
     * when only the top-level members are to be displayed
     * @param doc the document to use to navigate on.
     * @param query the query specification of the using documents
     * @param topLevelOnly true - only return top-level members. false - return all members
     * @exception WTException thrown in case of failures.
     * @return the result set.
     */

    public QueryResult navigateUses(EPMDocument doc, QuerySpec query, boolean topLevelOnly)
         throws WTException;


    /**
     * Navigates the using links of <code>EPMDocument</code> objects. Overload use
     * when only the top-level members are to be displayed
     * @param epms the collection of EPM objects to navigate
     * @param children the query specification of the using documents
     * @param topLevelOnly true - return only top-level members. false - return all members
     * @exception WTException thrown in case of failures.
     * @return a map keyed by object reference of the EPM objects navigated and the corresponding children found.
    */

    public WTKeyedMap navigateUses( WTCollection epms, QuerySpec children, boolean topLevelOnly )
	throws WTException;

    
    /**
     * Navigates to an <code>EPMDocumentMaster</code>'s using documents.
     * @param doc the document master to use to navigate on.
     * @param query the query specification of the used by documents
     * @exception WTException thrown in case of failures.
     * @return the result set.
     */


    public QueryResult navigateUsedBy(EPMDocumentMaster doc, QuerySpec query)
        throws WTException;
         

    /**
     * Navigates to an <code>EPMDocumentMaster</code>'s using documents. Overload use
     * when only the top-level members are to be displayed
     * @param doc the document master to use to navigate on.
     * @param query the query specification of the used by documents
     * @param topLevelOnly true - only return top-level members. false - return all members
     * @exception WTException thrown in case of failures.
     * @return the result set.
     */


    public QueryResult navigateUsedBy(EPMDocumentMaster doc, QuerySpec query, boolean topLevelOnly)
        throws WTException;


    /**
     * Navigates the using links of <code>EPMDocumentMaster</code> objects. Overload use
     * when only the top-level members are to be displayed
     * @param epmms the collection of EPM master objects to navigate
     * @param peers the query specification of the using documents
     * @param topLevelOnly true - return only top-level members. false - return all members
     * @return a map keyed by object reference of the EPM master objects navigated and the corresponding parents found.
     * @exception WTException thrown in case of failures.
     */

    public WTKeyedMap navigateUsedBy( WTCollection epmms, QuerySpec peers, boolean topLevelOnly )
	throws WTException;



    /**
     * Navigates to an <code>EPMDocument</code>'s using <code>EPMDocument</code>
     * @param doc the document to use to navigate on.
     * @param query the query specification of the using documents
     * @param cfg the configuration spec of the using documents
     * @exception WTException thrown in case of failures.
     * @return the result set.
     */
	
    public QueryResult navigateUsesToIteration(EPMDocument doc, QuerySpec query, ConfigSpec cfg)
        throws WTException, ConfigException;
         

    /**
     * Navigates to an <code>EPMDocument</code>'s using <code>EPMDocument</code> Overload
     * use when only the top-level members are to be displayed
     * @param doc the document to use to navigate on.
     * @param query the query specification of the using documents
     * @param topLevelOnly true - only return top-level members. false - return all members
     * @param cfg the configuration spec of the using documents
     * @exception WTException thrown in case of failures.
     * @return the result set.
     */
	
    public QueryResult navigateUsesToIteration(EPMDocument doc, QuerySpec query, boolean topLevelOnly, ConfigSpec cfg)
        throws WTException, ConfigException;


     /**
      * Navigates the using links of <code>EPMDocument</code> objects to their iterations. 
      * Overload use when only the top-level members are to be displayed
      * @param epms the collection of EPM objects to navigate
      * @param children the query specification of the using documents
      * @param topLevelOnly true - only return top-level members. false - return all members
      * @param cfg the configuration spec of children
      * @return a map keyed by object reference of the EPM objects navigated and the corresponding children found.
      * @exception WTException thrown in case of failures.
      */

     public WTKeyedMap navigateUsesToIteration( WTCollection epms, QuerySpec children, boolean topLevelOnly, ConfigSpec cfg )
                 throws WTException;

    
    
      /**
       * Navigates to an <code>EPMDocument</code>'s referenced documents.
       * @param doc the document to use to navigate on.
       * @param query the query specification of the referenced documents
       * @exception WTException thrown in case of failures.
       * @return the result set.
       */


      public QueryResult navigateReferences(EPMDocument doc, QuerySpec query)
                                  throws WTException;


      /**
       * Navigates to an <code>EPMDocument</code>'s referenced documents. Overload use
       * when only the top-level members are to be displayed
       * @param doc the document to use to navigate on.
       * @param query the query specification of the referenced documents
       * @param topLevelOnly true - only return top-level members. false - return all members
       * @exception WTException thrown in case of failures.
       * @return the result set.
       */


      public QueryResult navigateReferences(EPMDocument doc, QuerySpec query, boolean topLevelOnly)
                                 throws WTException;


     /**
      * Navigates the reference links of <code>EPMDocument</code> objects. Overload
      * use when only the top-level members are to be displayed
      * @param docs the collection of EPM objects to navigation
      * @param children the query specification of the referenced documents
      * @param topLevelOnly true - only return top-level members. false - return all members
      * @return a map keyed by object reference of the EPM objects navigated and the corresponding children found.
      * @exception WTException thrown in case of failures.
     */

     public WTKeyedMap navigateReferences( WTCollection docs, QuerySpec children, boolean topLevelOnly)
                                                    throws WTException;


     /**
      * Navigates to a <code>DocumentMaster</code>'s referencing documents.
      * @param doc the document master to use to navigate on.
      * @param query the query specification of the referencing documents
      * @exception WTException thrown in case of failures.
      * @return the result set.
      */


     public QueryResult navigateReferencedBy(DocumentMaster doc, QuerySpec query)
                                 throws WTException;



     /**
      * Navigates to a <code>DocumentMaster</code>'s referencing documents. Overload use
      * when only the top-level members are to be displayed
      * @param doc the document master to use to navigate on.
      * @param query the query specification of the referencing documents
      * @param topLevelOnly true - only return top-level members. false - return all members
      * @exception WTException thrown in case of failures.
      * @return the result set.
      */


     public QueryResult navigateReferencedBy(DocumentMaster doc, QuerySpec query, boolean topLevelOnly)
                                throws WTException;



     /**
      * Navigates the referenced by links of document masters.
      * Overload use when only the top-level members are to be displayed
      * @param docMs the collection of EPM objects to navigation
      * @param parents the query specification of the referencing documents
      * @param topLevelOnly true - only return top-level members. false - return all members
      * @return a map keyed by object reference of the EPM objects navigated and the corresponding parents found.
      * @exception WTException thrown in case of failures.
     */

     public WTKeyedMap navigateReferencedBy( WTCollection docMs, QuerySpec parents, boolean topLevelOnly)
                                                 throws WTException;




     /**
      * Navigates to an <code>EPMDocument</code>'s referenced <code>EPMDocument</code>
      * @param doc the document to use to navigate on.
      * @param query the query specification of the referenced documents
      * @param cfg the configuration spec of the referenced documents
      * @exception WTException thrown in case of failures.
      * @return the result set.
      */

     public QueryResult navigateReferencesToIteration(EPMDocument doc, QuerySpec query, ConfigSpec cfg)
                                         throws WTException, ConfigException;


     /**
      * Navigates to an <code>EPMDocument</code>'s referenced <code>EPMDocument</code> Overload
      * use when only the first level is required
      * @param doc the document to use to navigate on.
      * @param query the query specification of the referenced documents
      * @param topLevelOnly true - only the first level is required. false - all levels
      * @param cfg the configuration spec of the referenced documents
      * @exception WTException thrown in case of failures.
      * @return the result set.
      */

     public QueryResult navigateReferencesToIteration(EPMDocument doc, QuerySpec query, boolean topLevelOnly, ConfigSpec cfg)
                                         throws WTException, ConfigException;

     /**
      * Navigates the reference links of <code>EPMDocument</code> objects to their iterations
      * @param docs the collection of EPM objects to navigation
      * @param children the query specification of the referenced documents
      * @param topLevelOnly true - only the first level is required. false - all levels
      * @param cfg the configuration spec of children
      * @return a map keyed by object reference of the EPM objects navigated and the corresponding children found.
      * @see #navigateReferences
      * @exception WTException thrown in case of failures.
     */

     public WTKeyedMap navigateReferencesToIteration(WTCollection docs, QuerySpec children, boolean topLevelOnly, ConfigSpec cfg)
                                                  throws WTException;


    /**
     * Recursively navigates to an <code>EPMDocument</code>'s using iterations
     * @param doc the document to use to navigate on.
     * @param children the query specification of the using documents
     * @param cfg the configuration spec of the using documents
     * @param levels the number of levels of recursion
     * @exception WTException thrown in case of failures.
     * @return the recursive result set.
    */

	public EPMRecursiveResultSet navigateUsesToIteration( EPMDocument doc, QuerySpec children, ConfigSpec cfg, int levels)
		throws WTException, ConfigException;
 
    /**
     * Recursively navigates to an <code>EPMDocument</code>'s using iterations
     * @param doc the document to use to navigate on.
     * @param children the query specification of the using documents
     * @param topLevelOnly true - only return the first level. false - return all levels
     * @param cfg the configuration spec of the using documents
     * @param levels the number of levels of recursion
     * @exception WTException thrown in case of failures.
     * @return the recursive result set.
    */

     public EPMRecursiveResultSet navigateUsesToIteration( EPMDocument doc, QuerySpec children, boolean topLevelOnly, ConfigSpec cfg, int levels)
	 throws WTException, ConfigException;
 

    /**
     * Recursively navigates to an <code>EPMDocument</code>'s referenced iterations
     * @param doc the document to use to navigate on.
     * @param children the query specification of the referenced documents
     * @param cfg the configuration spec of the referenced documents
     * @param levels the number of levels of recursion
     * @exception WTException thrown in case of failures.
     * @return the recursive result set.
    */

      public EPMRecursiveResultSet navigateReferencesToIteration( EPMDocument doc, QuerySpec children,  ConfigSpec cfg, int levels)
	        throws WTException, ConfigException;

    /**
     * Recursively navigates to an <code>EPMDocument</code>'s referenced iterations
     * @param doc the document to use to navigate on.
     * @param children the query specification of the referenced documents
     * @param topLevelOnly true - return only the first level. Otherwise, return all levels
     * @param cfg the configuration spec of the referenced documents
     * @param levels the number of levels of recursion
     * @exception WTException thrown in case of failures.
     * @return the recursive result set.
    */

      public EPMRecursiveResultSet navigateReferencesToIteration( EPMDocument doc, QuerySpec children,  boolean topLevelOnly, ConfigSpec cfg, int levels)
                  throws WTException, ConfigException;

     /**
      * Navigates to an <code>EPMDocument</code>'s generic parents.
      * @param doc the iteration to query the generic parents.
      * @param query the query specification of the generic parents
      * @param default_object_ref - boolean condition to return default object reference if
      * necessary information wasn't passed
      * @exception WTException thrown in case of failures.
      * @return the result set.
      */
     public QueryResult navigateGeneric(EPMDocument doc, QuerySpec query,boolean default_object_ref)
         throws WTException;
         
     /**
      * Navigates generic links of <code>EPMDocument</code> objects.
      * @param roleBObjects collection of EPM objects to navigate
      * @param parents the query specification of the parents
      * @param default_object_ref - boolean condition to return default object reference if
      *  necessary information wasn't passed
      * @return a map keyed by object reference of the EPM objects navigated and the corresponding parents found.
      * @exception WTException thrown in case of failures.
     */

      public WTKeyedMap navigateGeneric(WTCollection roleBObjects, QuerySpec parents, boolean default_object_ref)
             throws WTException;     
     
     
     
     /**
      * Navigates to an <code>EPMDocument</code>'s generic parents
      * @param doc the iteration to query the generic parents.
      * @param query the query specification of the parents
      * @param default_object_ref - boolean condition to return default object reference if necessary information wasn't passed
      * @param cfg the configuration spec of the parent documents
      * @exception WTException thrown in case of failures.
      * @return the result set.
      */
     public QueryResult navigateGenericToIteration(EPMDocument doc, QuerySpec query,boolean default_object_ref, ConfigSpec cfg)
             throws WTException, ConfigException;


     /**
      * Navigates generic links of <code>EPMDocument</code> objects to the parent iterations.
      * @param roleAObjects collection of EPM objects to navigate
      * @param children the query specification of the parents
      * @param default_object_ref boolean condition to return default object reference if
      *  necessary information wasn't passed
      * @param cfg the configuration spec of the parent documents
      * @return a map keyed by object reference of the EPM objects navigated and the corresponding parents found.
      * @exception WTException thrown in case of failures.
      */

     public WTKeyedMap navigateGenericToIteration(WTCollection roleAObjects, QuerySpec children, boolean default_object_ref, ConfigSpec cfg)
                                                    throws WTException;



	/**
     * Navigates to an <code>EPMDocumentMaster</code>'s variant children.
     * @param doc the master to query the variant children.
     * @param query the query specification of the variant documents to navigate to.
     * @param default_object_ref boolean condition to return default object reference if
     *  necessary information wasn't passed
     * @exception WTException thrown in case of failures.
     * @return the result set.
     */
     
    public QueryResult navigateVariant(EPMDocumentMaster doc, QuerySpec query, boolean default_object_ref)
        throws WTException;

    /**
     * Navigates variant links of <code>EPMDocumentMaster</code> objects.
     * @param roleBObjects collection of EPM objects to navigate
     * @param children the query specification of the children
     * @param default_object_ref boolean condition to return default object reference if
     *  necessary information wasn't passed
     * @return a map keyed by object reference of the EPM objects navigated and the corresponding children found.
     * @exception WTException thrown in case of failures.
     */

    public WTKeyedMap navigateVariant(WTCollection roleBObjects, QuerySpec children, boolean default_object_ref)
        throws WTException;

    /**
     * Navigates to an <code>EPMFamilyTable</code>'s contained documents.
     * @param familyTable the familyTable to be used to navigate on.
     * @param query the query specification of the contained documents
     * @param default_object_ref - boolean condition to return default object reference if
     *        necessary information wasn't passed
     * @exception WTException thrown in case of failures.
     * @return the result set.
     */
	
    public QueryResult navigateContains(EPMFamilyTable familyTable, QuerySpec query, boolean default_object_ref)
        throws WTException;
         

   /**
    * Navigates to an <code>EPMFamilyTable</code>'s contained document iterations.
    * @param familyTable the familyTable to be used to navigate on.
    * @param query the query specification of the contained documents
    * @param default_object_ref boolean condition to return default object reference if
    *  necessary information wasn't passed
    * @param cfg the configuration spec of the contained documents
    * @exception WTException thrown in case of failures.
    * @return the resultSet
    */
	
    public QueryResult navigateContains(EPMFamilyTable familyTable, QuerySpec query, boolean default_object_ref, ConfigSpec cfg)
            throws WTException, ConfigException;         


   /**
    * Navigates contains links of <code>EPMFamilyTable</code> objects.
    * @param familyTables collection of family tables to navigate
    * @param query the query specification of the children
    * @param default_object_ref boolean condition to return default object reference if
    *  necessary information wasn't passed
    * @exception WTException thrown in case of failures.
    * @return a map keyed by object reference of the EPM objects navigated and the corresponding children found.
    */

    public WTKeyedMap navigateContains(WTCollection familyTables, QuerySpec query, boolean default_object_ref) 
    throws WTException;
	
    /**
     * Navigates to the family tables containing an <code>EPMDocument</code>.
     * @param epmDocument iteration to navigate from
     * @param query the query specification of the family tables
     * @param default_object_ref boolean condition to return default object reference if
     *  necessary information wasn't passed
     * @exception WTException thrown in case of failures.
     * @return the resultSet
     */
    public QueryResult navigateContainedIn(EPMDocument epmDocument, QuerySpec query, boolean default_object_ref)
        throws WTException;
    
    /**
     * Navigates contains links of <code>EPMDocument</code> objects.
     * @param epms iterations to navigate
     * @param query the query specification of the family tables
     * @param default_object_ref boolean condition to return default object reference if
     *  necessary information wasn't passed
     * @exception WTException thrown in case of failures.
     * @return a map keyed by object reference of the EPM objects navigated and the corresponding family tables found.
     */
    public WTKeyedMap navigateContainedIn(WTCollection epms, QuerySpec query, boolean default_object_ref)
    	throws WTException;
    
    /**
     * Navigates to the family tables containing an <code>EPMDocument</code>.
     * @param epmDocument iteration to navigate from
     * @param query the query specification of the family tables
     * @param default_object_ref boolean condition to return default object reference if
     *  necessary information wasn't passed
     * @param cfg the configuration spec of the family tables
     * @exception WTException thrown in case of failures.
     * @return the resultSet
     */
    public QueryResult navigateContainedIn(EPMDocument epmDocument, QuerySpec query, boolean default_object_ref, ConfigSpec cfg) 
    		throws WTException, ConfigException;
  
    
    /**
     * Returns the links of the given class on both roles of the seed.
     * @param seed - seed that will be used to find the secondary
     * roles
     * @param objSet - class of the objects to be compared to find
     * the roles.
     * @exception WTException thrown if the role objects cannot be found.
     */

    public QueryResult navigateBothRoles(EPMDocument seed, Class objSet) throws WTException;
    /**
     * Navigates the links in roleResults to objects of class objSet found on the secondaryRole
     * side, filtered by query. The arguments match navigateToIteration except that there is no
     * ConfigSpec, and only WTException is declared. default_object_ref has the meaning given on
     * the other navigate methods: return the default object reference if the necessary information
     * wasn't passed.
     */
    public QueryResult navigate(QueryResult roleResults, Class objSet, String secondaryRole,
                                         QuerySpec query, boolean default_object_ref)
                                 throws WTException;


    /**
     * Navigates a ResultSet representing all revisions of a collection
     * of association objects to the master objects, or filters it.
     * @param query the ResultSet to query master objects of.
     * @param objSet the output object class.
     * @param query2 the query specification of the using documents
     * @param default_object_ref boolean condition to return default object reference if
     * necessary information wasn't passed
     * @param cfg the configuration spec of the parent documents
     * @exception WTException thrown in case of failures.
     * @return the results set.
     */
    public QueryResult navigateMasterToIteration(QueryResult query, Class objSet, QuerySpec query2,
                                           boolean default_object_ref, ConfigSpec cfg)
                                 throws WTException;


    /**
     * Navigates to objSet on the ResultSet representing all revisions
     * of a collection of association objects corresponding to secondaryRole.
     * @param roleResults the ResultSet to query results on.
     * @param objSet the output object class.
     * @param secondaryRole the role name to query the results on.
     * @param query the query specification of the using documents
     * @param default_object_ref boolean condition to return default object reference if
     *  necessary information wasn't passed
     * @param cfg the configuration spec of the parent documents
     * @exception WTException thrown in case of failures.
     * @return the results set.
     */
     public QueryResult navigateToIteration(QueryResult roleResults, Class objSet, String secondaryRole,
                                            QuerySpec query, boolean default_object_ref, ConfigSpec cfg)
                                  throws WTException;

     
     
    /**
     * Collection form of navigate. roleObjects are the objects to navigate from, and objectClass
     * is the class looked for on the secondaryRole side, filtered by query. Like the other
     * WTCollection overloads, it returns a map keyed by the objects navigated, with the objects
     * found as values.
     */
    public WTKeyedMap navigate(WTCollection roleObjects, Class objectClass, String secondaryRole, QuerySpec query, boolean default_object_ref)
    throws WTException;    
     
    
    /**
     * Set attributes to publish.
     * @param item EPM Structure (mini-)links.
     * @param size Publish size used in EPM Structure.
     * @param publish Flag if attributes should be published in separate table.
     * @exception WTException thrown in case of failures.
     * @exception WTPropertyVetoException thrown if the links cannot be modified.
     */
    public void setAttributesToPublish(WTKeyedMap item, int size, boolean publish)
    throws WTException, WTPropertyVetoException;

    /**
     * Returns all attributes to publish.
     * @param itemColl EPM Structure (mini-)links or EPM Documents depends on size.
     * @param size Publish size used in EPM Structure.
     * @exception WTException thrown if links are not readable.
     */
    public WTKeyedMap getAttributesToPublish(WTCollection itemColl, int size)
    throws WTException;

	
	 /**
     * Returns all attributes to publish for specified items in the WTValuedMap. This method needs to be used for attributes for link info.
     * For example, one document is reused in another document, the attributes of this reusedly related document could be different when
     * this document is related to different other documents. In order to specify exactly which document(with attributes) to be published,
     * use this method.
     * @param item WTValuedMap of EPM Docs(or mini-links) as key and set of descendants which need attributes retrieved as values.
     * @param level Level depth of the links to publish.
     * @exception WTException thrown if link is not readable.
     */
    public WTKeyedMap getAttributesToPublish(WTValuedMap item, int level) throws WTException;
    
    /**
     * Returns images for the EPM Documents.
     * @param objItemColl EPM Documents
     * @param includeAuxImages Whether to include auxiliary images
     * @exception WTException thrown in case of failures.
     */
    public WTKeyedMap getImages(WTCollection objItemColl,boolean includeAuxImages)
    throws WTException;
    
    /**
     * Returns images for the EPM Documents
     * @param objs EPM Documents
     * @param includeAuxImages Whether to include auxiliary images
     * @param eliminateSuppressedChildren Whether to filter out suppressed children links
     * @return MappedImages
     */
    public WTKeyedMap getImages(WTCollection objs, boolean includeAuxImages, boolean eliminateSuppressedChildren)throws WTException;

    /**
     * Returns all EPM Member links for the EPM Documents/Iterations given.
     * @param epmObjs EPM Doc/Iterations
     * @return Map of EPM Documents/Iterations and their member links
     * @throws WTException
     */
    public WTKeyedMap getEPMMemberLinks(WTCollection epmObjs)
    throws WTException;

    
    /**
     * Takes the CopyObjectInfo entries already prepared for non-EPM objects, together with the EPM
     * objects in epmObjs, and returns a collection of CopyObjectInfo for the save-as. Use the
     * returned collection; this declaration does not promise that the argument collection is
     * updated.
     */
    public Collection<CopyObjectInfo> prepareForSaveAs(Collection<CopyObjectInfo> nonEPMCopyInfo, WTCollection epmObjs)
    throws WTException;
    
    /**
     * Creates EPM derived Representation rules.
     * 
     * @return List of rules created.
     * @throws WTException
     */
    public WTCollection createEPMDerivedRepRules (WTValuedMap context) 
    throws WTException;
    
    /**
     * Return the EPM child documents that are in contained in the 3D etc. build and do not adhere
     * to the NavigationCriteria
     * @param parent EPM Document
     * @param criteria Navigation Criteria
     * @param appType Source App Type of the parent
     * @return List of EPM Documents
     * @throws WTException
     */
    public WTList checkImagesForDependantDocs(EPMDocument parent, NavigationCriteria criteria, EPMAuthoringAppType appType)
    throws WTException;
    
    /**
     * Checks if the image can be created.
     * 
     * @param parents EPM Objects
     * @return Map keyed by EPMObject, values are Strings (0/1) to indicate whether image can be created
     * @throws WTException
     */
    public WTKeyedMap canCreateImage(WTCollection parents) throws WTException;
    
    /**
     * Sources of build rules for the given objects.
     * 
     * @param parents EPM Objects (Documents/Iterations/Masters)
     * @param returnDocsOnly Flag indicating whether the results must be EPM Documents. Otherwise the type must be atleast EPMDocumentMaster.
     * @param ws Workspace
     * @param criteria Navigation criteria to apply for the source - target criteria. The criteria is applied to the target of the links (not the other link side user starts from).
     * @return Map keyed by parent doc, value is sources (EPM Doc Master etc.)
     * @throws WTException
     */
    public WTKeyedMap navigateBuildRuleSources(WTCollection parents, boolean returnDocsOnly, EPMWorkspace ws, NavigationCriteria criteria) throws WTException;
    
    /**
     * Targets of build rules for the given objects.
     * 
     * @param parents EPM Objects (Documents/Iterations/Masters)
     * @param returnDocsOnly Flag indicating whether the results must be EPM Documents. Otherwise the type must be atleast EPMDocumentMaster.
     * @param ws Workspace
     * @param criteria Navigation criteria to apply for the source - target criteria. The criteria is applied to the target of the links (not the other link side user starts from).
     * @return Map keyed by parent doc, value is targets (EPM Doc Master etc.)
     * @throws WTException
     */
    public WTKeyedMap navigateBuildRuleTargets(WTCollection parents,  boolean returnDocsOnly, EPMWorkspace ws, NavigationCriteria criteria) throws WTException;

    /**
	  * Sources of build rules for the given objects.
	  * 
	  * @param parents List of EPM Objects (Documents/Iterations/Masters)
	  * @param returnDocsOnly Flag indicating whether the results must be EPM Documents. Otherwise the type must be atleast EPMDocumentMaster.
	  * @param ws Workspace
	  * @param criteria Navigation criteria to apply for the source - target criteria. The criteria is applied to the target of the links (not the other link side user starts from).
	  * @param applyOnlyMasterCriteria Should the navigation criteria be applied to only the master.
	  * @return Map keyed by parent doc, value is sources (EPM Doc Master etc.)
	  * @throws WTException
	  */
    public WTKeyedMap navigateBuildRuleSources(WTCollection parents,  boolean returnDocsOnly, EPMWorkspace ws, NavigationCriteria criteria
    		, boolean applyOnlyMasterCriteria) throws WTException;
    
    /**
	  * Targets of build rules for the given objects.
	  * 
	  * @param parents List of EPM Objects (Documents/Iterations/Masters)
	  * @param returnDocsOnly Flag indicating whether the results must be EPM Documents. Otherwise the type must be atleast EPMDocumentMaster.
	  * @param ws Workspace
	  * @param criteria Navigation criteria to apply for the source - target criteria. The criteria is applied to the target of the links (not the other link side user starts from).
	  * @param applyOnlyMasterCriteria Should the navigation criteria be applied to only the master.
	  * @return Map keyed by parent doc, value is targets (EPM Doc Master etc.)
	  * @throws WTException
	  */ 
    public WTKeyedMap navigateBuildRuleTargets(WTCollection parents,  boolean returnDocsOnly, EPMWorkspace ws, NavigationCriteria criteria
    		, boolean applyOnlyMasterCriteria) throws WTException;
    
    /**
	  * Sources of build rules for the given objects.
	  * 
	  * @param parents List of EPM Objects (Documents/Iterations/Masters)
	  * @param returnDocsOnly Flag indicating whether the results must be EPM Documents. Otherwise the type must be atleast EPMDocumentMaster.
	  * @param ws Workspace
	  * @param types rules for the given types to navigate for. if <code>null</code> all rules are navigated upon
	  * @param criteria Navigation criteria to apply for the source - target criteria. The criteria is applied to the target of the links (not the other link side user starts from).
	  * @param applyOnlyMasterCriteria Should the navigation criteria be applied to only the master.
	  * @return Map keyed by parent doc, value is sources (EPM Doc Master etc.)
	  * @throws WTException
	  */
    public WTKeyedMap navigateBuildRuleSources(WTCollection parents,  boolean returnDocsOnly, EPMWorkspace ws, Set<BuildRuleType> types, NavigationCriteria criteria, boolean applyOnlyMasterCriteria) throws WTException;
    
    /**
	  * Targets of build rules for the given objects.
	  * 
	  * @param parents List of EPM Objects (Documents/Iterations/Masters)
	  * @param returnDocsOnly Flag indicating whether the results must be EPM Documents. Otherwise the type must be atleast EPMDocumentMaster.
	  * @param ws Workspace
	  * @param types rules for the given types to navigate for. if <code>null</code> all rules are navigated upon
	  * @param criteria Navigation criteria to apply for the source - target criteria. The criteria is applied to the target of the links (not the other link side user starts from).
	  * @param applyOnlyMasterCriteria Should the navigation criteria be applied to only the master.
	  * @return Map keyed by parent doc, value is targets (EPM Doc Master etc.)
	  * @throws WTException
	  */
    public WTKeyedMap navigateBuildRuleTargets(WTCollection parents,  boolean returnDocsOnly, EPMWorkspace ws, Set<BuildRuleType> types, NavigationCriteria criteria, boolean applyOnlyMasterCriteria) throws WTException;

   /**
	  * Sources of build history links for the given objects.
	  * 
	  * @param parents List of EPM Objects (Documents/Iterations/Masters)
	  * @param returnDocsOnly Flag indicating whether the results must be EPM Documents. Otherwise the type must be atleast EPMDocumentMaster.
	  * @param ws Workspace
	  * @param types rules for the given types to navigate for. if <code>null</code> all history links are navigated upon
	  * @param criteria Navigation criteria to apply for the source - target criteria. The criteria is applied to the target of the links (not the other link side user starts from).
	  * @return Map keyed by parent doc, value is sources (EPM Doc Master etc.)
	  * @throws WTException
	  */
   public WTKeyedMap navigateBuildHistorySources(WTCollection parents, boolean returnDocsOnly, EPMWorkspace ws, Set<BuildRuleType> types, NavigationCriteria criteria) throws WTException;
   
   /**
	  * Targets of build history links for the given objects.
	  * 
	  * @param parents List of EPM Objects (Documents/Iterations/Masters)
	  * @param returnDocsOnly Flag indicating whether the results must be EPM Documents. Otherwise the type must be atleast EPMDocumentMaster.
	  * @param ws Workspace
	  * @param types rules for the given types to navigate for. if <code>null</code> all rules are navigated upon
	  * @param criteria Navigation criteria to apply for the source - target criteria. The criteria is applied to the target of the links (not the other link side user starts from).
	  * @param applyOnlyMasterCriteria Should the navigation criteria be applied to only the master.
	  * @return Map keyed by parent doc, value is targets (EPM Doc Master etc.)
	  * @throws WTException
	  */
   public WTKeyedMap navigateBuildHistoryTargets(WTCollection parents, boolean returnDocsOnly, EPMWorkspace ws, Set<BuildRuleType> types, NavigationCriteria criteria, boolean applyOnlyMasterCriteria) throws WTException;	  

   /**
    * Sources of build rule association links for the given objects.
    * 
    * @param parents EPM Objects (Documents/Iterations/Masters)
    * @param returnDocsOnly Flag indicating whether the results must be EPM Documents. Otherwise the type must be atleast EPMDocumentMaster.
    * @param ws Workspace
    * @param types rules for the given types to navigate for. if <code>null</code> all rules are navigated upon
    * @param criteria Navigation criteria to apply for the source - target criteria. The criteria is applied to the target of the links (not the other link side user starts from).
    * @return Map keyed by parent doc, value is sources (EPM Doc Master etc.)
    * @throws WTException
    */
   public WTKeyedMap navigateBuildRuleAssociationLinkSources(WTCollection parents, boolean returnDocsOnly, EPMWorkspace ws, Set<BuildRuleType> types, NavigationCriteria criteria) throws WTException;
    	   
   /**
    * Targets of build rule association links for the given objects.
    * 
    * @param parents List of EPM Objects (Documents/Iterations/Masters)
    * @param returnDocsOnly Flag indicating whether the results must be EPM Documents. Otherwise the type must be atleast EPMDocumentMaster.
    * @param ws Workspace
    * @param types rules for the given types to navigate for. if <code>null</code> all rules are navigated upon
    * @param criteria Navigation criteria to apply for the source - target criteria. The criteria is applied to the target of the links (not the other link side user starts from).
    * @return Map keyed by parent doc, value is targets (EPM Doc Master etc.)
    * @throws WTException
    */
   public WTKeyedMap navigateBuildRuleAssociationLinkTargets(WTCollection parents, boolean returnDocsOnly, EPMWorkspace ws, Set<BuildRuleType> types, NavigationCriteria criteria) throws WTException;
   
   /**
    * Sources of build links for the given objects.
    * 
    * @param parents EPM Objects (Documents/Iterations/Masters)
    * @param returnDocsOnly Flag indicating whether the results must be EPM Documents. Otherwise the type must be atleast EPMDocumentMaster.
    * @param ws Workspace
    * @param types rules for the given types to navigate for. if <code>null</code> all rules for build are navigated upon.
    * @param criteria Navigation criteria to apply for the source - target criteria. The criteria is applied to the target of the links (not the other link side user starts from).
    * @param applyOnlyMasterCriteria Should the navigation criteria be applied only to the master.
    * @param onlyIfMasterExists Should the link be returned only if the master exists.
    * @param effectivityForMapping use effectivity criteria to map new to old components
    * @return Map keyed by parent doc, value is sources (EPM Doc Master etc.)
    * @throws WTException
    */
   public WTKeyedMap navigateBuildLinkSources(WTCollection parents, boolean returnDocsOnly
		   , EPMWorkspace ws, Set<BuildRuleType> types, NavigationCriteria criteria, boolean applyOnlyMasterCriteria
		   , boolean onlyIfMasterExists, boolean effectivityForMapping)
   throws WTException;

   /**
    * Targets of build links for the given objects.
    * 
    * @param parents List of EPM Objects (Documents/Iterations/Masters)
    * @param returnDocsOnly Flag indicating whether the results must be EPM Documents. Otherwise the type must be atleast EPMDocumentMaster.
    * @param ws Workspace
    * @param types rules for the given types to navigate for. if <code>null</code> all rules for build are navigated upon.
    * @param criteria Navigation criteria to apply for the source - target criteria. The criteria is applied to the target of the links (not the other link side user starts from).
    * @param applyOnlyMasterCriteria Should the navigation criteria be applied only to the master.
    * @param onlyIfMasterExists Should the link be returned only if the master exists.
    * @param effectivityForMapping use effectivity criteria to map new to old components
    * @return Map keyed by parent doc, value is targets (EPM Doc Master etc.)
    * @throws WTException
    */
   public WTKeyedMap navigateBuildLinkTargets(WTCollection parents,  boolean returnDocsOnly
		   , EPMWorkspace ws, Set<BuildRuleType> types, NavigationCriteria criteria, boolean applyOnlyMasterCriteria
		   , boolean onlyIfMasterExists, boolean effectivityForMapping) throws WTException;

   /** 
    * Navigate related EPM Documents described by the input EPM Documents.
    * @param input Input EPM Documents
    * @param onlyIterations Only links coming from the Iteration of the given EPM Document will be navigated for.
    * 			If set to false, the input EPM Document master's links will also be returned
    * @param ws Workspace
    * @param criteria Navigation criteria
    * @param includeOnlyTargetPreviewImage The flag to include only preview image.
    * @return Map keyed by parent doc, value is targets (consumer)
    * @throws WTException
    */
   public WTKeyedMap navigateDescribedBy(WTCollection input, boolean onlyIterations, EPMWorkspace ws
		   , NavigationCriteria criteria, boolean includeOnlyTargetPreviewImage)
   throws WTException;
   
   /** 
    * Navigate related EPM Documents describing the input EPM Documents.
    * @param input Input EPM Documents
    * @param onlyIterations Only links coming from the Iteration of the given EPM Document will be navigated for.
    * 			If set to false, the input EPM Document master's links will also be returned
    * @param ws Workspace
    * @param criteria Navigation criteria
    * @param includeOnlyTargetPreviewImage The flag to include only preview image.
    * @return Map keyed by parent doc, value is sources (provider)
    * @throws WTException
    * @see #navigateDescribedBy(WTCollection, boolean, EPMWorkspace, NavigationCriteria, boolean)
    */
   public WTKeyedMap navigateDescribes(WTCollection input, boolean onlyIterations, EPMWorkspace ws
		   , NavigationCriteria criteria, boolean includeOnlyTargetPreviewImage)
   throws WTException;
   
   /**
    * Navigate the Content(consumer) and calculated links(both sides) from the input doc.
    * @param input Input EPM Documents
    * @return Map keyed by role side (Document, DocumentMaster, or Representable)
    * @throws WTException
    */
   public WTKeyedMap navigateContentAndCalculatedAssociations(WTCollection input) throws WTException;
   
   /**
    * Navigates the EPMBuildLink between EPMDocuments such that the target Document has no image to view in design view.
    * 
    * @param epms EPM Documents
    * @return MappedBuildLinks
    * @throws WTException
    */
   public WTKeyedMap navigateBuildLinkSourcesExceptECADModelItemsWithImages(WTCollection epms) throws WTException;
}
