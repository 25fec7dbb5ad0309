package wt.epm.delegate;

import com.ptc.windchill.option.delegate.OptionSetDelegateResult;
import com.ptc.windchill.option.delegate.OptionSetDelegateResultEntry;
import com.ptc.windchill.option.delegate.impl.RegisteredOptionSetFetcherDelegate;
import com.ptc.windchill.option.service.OptionHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import wt.epm.EPMDocument;
import wt.epm.build.EPMBuildHistory;
import wt.epm.build.EPMBuildRule;
import wt.epm.build.EPMBuildRuleAssociationLink;
import wt.epm.navigator.CollectItem;
import wt.epm.navigator.EPMNavigateHelper;
import wt.epm.navigator.relationship.CADAssociatedParts;
import wt.epm.util.log.EPMLogger;
import wt.fc.BinaryLink;
import wt.fc.ObjectReference;
import wt.fc.WTReference;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.part.WTPart;
import wt.util.WTException;

/**
 * Resolves the option set of each EPM document. A direct assignment on the document wins first.
 * Otherwise the assignment of the part the document owns is used, and last the assignment found on
 * the document's container.
 */
public class EPMRegisteredOptionSetFetcherDelegate extends RegisteredOptionSetFetcherDelegate
{
    private final static EPMLogger logger = EPMLogger.getLogger( EPMRegisteredOptionSetFetcherDelegate.class);

    public EPMRegisteredOptionSetFetcherDelegate()
    {
        super();
    }

    /**
     * A document with none of the three kinds of assignment gets no entry in the returned result.
     */
    public OptionSetDelegateResult getAssignedOptionSets( WTCollection optionSetAssignees) throws WTException
    {
        if ( logger.isTraceEnabled()) logger.trace( "Entered getAssignedOptionSets with optionSetAssignees = " + optionSetAssignees);
        OptionSetDelegateResult result = new OptionSetDelegateResult();
        // Gives direct and container-level assignments keyed by the incoming references; these are
        // only candidates and are filtered below.
        OptionSetDelegateResult delegateResult = super.getAssignedOptionSets( optionSetAssignees);
        WTSet docRefsForNavigation = new WTHashSet();
        ArrayList docOptionSetFromContainers = new ArrayList();
        /*
         * For every incoming WTReference, check whether an assignment has been found
         * or whether the navigation needs to be done from it.
         * For those referenced objects for which navigation needs to be done, save them.
         * For those document references from which an assignment has been found,
         * check if they have been assigned on their container. Anything assigned on the container
         * of the document is also stored for later reference and only those from which
         * navigation becomes necessary are stored in another set.
         */
        for ( Iterator iter = optionSetAssignees.referenceIterator(); iter.hasNext();)
        {
            WTReference docRef = ( WTReference)iter.next();
            //First, check if an option set was found assigned to the document reference.
            OptionSetDelegateResultEntry resultEntryForDoc = delegateResult.getResultEntry( docRef);
            if ( logger.isTraceEnabled())
            {
                logger.trace( "OptionSetDelegateResultEntry being fetched for docRef = " + docRef);
                if ( resultEntryForDoc != null)
                {
                    logger.trace( "resultEntryForDoc.getContextObject() = " + resultEntryForDoc.getContextObject());
                    logger.trace( "resultEntryForDoc.getOptionSet() = " + resultEntryForDoc.getOptionSet());
                    logger.trace( "resultEntryForDoc.getOptionSetMaster() = " + resultEntryForDoc.getOptionSetMaster());
                    logger.trace( "resultEntryForDoc.getAssignedBy() = " + resultEntryForDoc.getAssignedBy());
                }
            }
            // With no entry, or an entry without an option set, the document can only be resolved
            // through its owned part.
            if ( resultEntryForDoc == null || resultEntryForDoc.getOptionSet() == null)
            {
                docRefsForNavigation.add( docRef);
                continue;
            }
            // An assigner other than the document's own master means the set was inherited from a
            // container. A null assigner is treated as a direct assignment. The cast requires
            // every assignee to be an EPMDocument.
            if ( resultEntryForDoc.getAssignedBy() != null &&
                 !resultEntryForDoc.getAssignedBy().equals( ( ( EPMDocument)docRef.getObject()).getMasterReference())
            )
            {
                /*
                 * The assignment is on a container.
                 * Need to save the reference and search for mapping.
                 */
                docOptionSetFromContainers.add( resultEntryForDoc);
                // The container entry is held back rather than added, so a part assignment found
                // later can take precedence over it.
                docRefsForNavigation.add( docRef);
                continue;
            }
            else /* Assignment is directly on docRef*/
            {
                if ( logger.isTraceEnabled())
                {
                    logger.trace( "Option set directly assigned to docRef = " + docRef);
                }
                // A direct assignment is final, so this document is never navigated.
                result.addResultEntry( resultEntryForDoc);
            }
        }
        if ( logger.isDebugEnabled())
        {
            logger.debug( "docRefsForNavigation = " + docRefsForNavigation);
            logger.debug( "docOptionSetFromContainers = " + docOptionSetFromContainers);
        }
        /*
         * Now, navigate to the active associated links of each of the document references
         * whose assignments are yet to be resolved.
         */
        WTKeyedMap docs2AssociatedLinks = getAssociatedLinksMap( docRefsForNavigation);
        if ( logger.isDebugEnabled()) logger.debug( "docs2AssociatedLinks = " + docs2AssociatedLinks);
        /*
         * This is a map from the owned associated part references to their document references.
         */
        WTValuedMap part2Doc = getAssociatedPartMap( docRefsForNavigation, docs2AssociatedLinks);
        if ( logger.isDebugEnabled()) logger.debug( "part2Doc = " + part2Doc);

        // One bulk lookup for all owned parts; the key set is empty when no document needed
        // navigation.
        OptionSetDelegateResult partDelegateResults = OptionHelper.service.getAssignedOptionSets( part2Doc.wtKeySet());
        //Create result entries by mapping the assignment for the associated part reference to the corresponding document reference.
        for ( Iterator iter = part2Doc.wtKeySet().referenceIterator(); iter.hasNext();)
        {
            ObjectReference assocPartRef = ( ObjectReference)iter.next();
            OptionSetDelegateResultEntry resultEntryForPart = partDelegateResults.getResultEntry( assocPartRef);
            // A part with no assignment leaves its document to the container fallback in the last
            // loop.
            if ( resultEntryForPart != null && resultEntryForPart.getOptionSet() != null)
            {
                //Found an entry.
                ObjectReference docRef = ( ObjectReference)part2Doc.getReference( assocPartRef);
                if ( logger.isTraceEnabled())
                {
                    logger.trace( "Option set assigned on associated part/container for docRef = " + docRef);
                    logger.trace( "assocPartRef = " + assocPartRef);
                    logger.trace( "resultEntryForPart.getOptionSet() = " + resultEntryForPart.getOptionSet());
                    logger.trace( "resultEntryForPart.getOptionSetMaster() = " + resultEntryForPart.getOptionSetMaster());
                    logger.trace( "resultEntryForPart.getAssignedBy() = " + resultEntryForPart.getAssignedBy());
                    logger.trace( "resultEntryForPart.isOptionSetOverridden() = " + resultEntryForPart.isOptionSetOverridden());
                }
                //map the result from part reference to document reference
                result.addResultEntry(
                                       new OptionSetDelegateResultEntry(
                                                ( ObjectReference)docRef,
                                                resultEntryForPart.getOptionSet(),
                                                resultEntryForPart.getOptionSetMaster(),
                                                resultEntryForPart.getAssignedBy(),
                                                resultEntryForPart.isOptionSetOverridden()
                                       )
                                     );
            }
        } //Iterate over the associated part references for the complete set of document references

        /*
         * Complete the remaining docRefs whose option set found on a container but not yet added to results.
         */
        for ( Iterator< OptionSetDelegateResultEntry > iter = docOptionSetFromContainers.iterator(); iter.hasNext();)
        {
            // These entries were held back in the first loop and are added only where no part
            // assignment was mapped.
            OptionSetDelegateResultEntry docOptionSetFromContainerEntry = iter.next();
            WTReference contextObj = docOptionSetFromContainerEntry.getContextObject();
            // The context object of the superclass entry is the document reference, so this lookup
            // tests whether the part loop already filled that document.
            if ( result.getResultEntry( contextObj) == null)
            {
                //If a mapping does not exist for this docRef, use the assignment found on the container
                if ( logger.isTraceEnabled()) logger.trace( "Option set assigned on document container for docRef = " + contextObj);
                result.addResultEntry( docOptionSetFromContainerEntry);
            }
        }

        if ( logger.isDebugEnabled()) logger.debug( "Leaving getAssignedOptionSets with result = " + result);
        return result;
    }

    /**
     * Retains only the active CAD Associated Part relationships for all documents in a KeyedMap
     * @param documents
     * @return - Map from document to the collection of its associated links
     * @throws WTException
     */
    private static WTKeyedMap getAssociatedLinksMap( WTCollection documents) throws WTException
    {
        // Null or empty input returns an empty map without navigating.
        WTKeyedMap results = new WTKeyedHashMap();

        if ( documents != null && !documents.isEmpty())
        {
            CADAssociatedParts association = new CADAssociatedParts();
            association.setTypes( CADAssociatedParts.Type.ACTIVE);
            // Collecting SEED_ID and LINK keys the results by the seed document, with its active
            // associated links as values.
            results = EPMNavigateHelper.navigate( documents, association, new CollectItem[] { CollectItem.SEED_ID, CollectItem.LINK }).getResults( new WTKeyedHashMap());
        }

        return results;
    }

    /**
     * Maps the parts owned by the documents to the documents, looking first at owner build rules,
     * then at owner build histories and then at owner build rule association links.
     * @param documents
     * @param docToAssociatedLinks - Map from EPM Document to set of owner and other associated links (Not just EPM Build Rules and/or History)
     *                               So the caller must be careful in selecting such a map by using getAssociatedLinksMap first to be safe.
     * @return - Map from associated part references to document references
     * @throws WTException
     */
    private static WTValuedMap getAssociatedPartMap( WTCollection documents, WTKeyedMap docToAssociatedLinks) throws WTException
    {
        // Precedence per document is owner build rules, then owner build histories, then owner
        // build rule association links. If the same part is reached from two documents, the later
        // put replaces the earlier document.
        WTValuedMap result = new WTValuedHashMap();
        // Owner rules are kept apart so their part keys can be inflated in one call and re-added
        // as persistables at the end.
        WTValuedMap buildRuleOwnersRefs = new WTValuedHashMap( documents.size(), 2, 1);
        for ( Iterator< WTReference > iter = documents.referenceIterator(); iter.hasNext();)
        {
            ObjectReference docRef = ( ObjectReference)iter.next();
            if ( logger.isTraceEnabled()) logger.trace( "Processing for document " + docRef);
            WTCollection assocLinks = ( WTCollection)docToAssociatedLinks.get( docRef);
            if ( logger.isTraceEnabled()) logger.trace( "No. of associated links " + ( assocLinks == null ? 0 : assocLinks.size()));
            // Once set, found skips the lower-precedence link types for this document.
            boolean found = false;
            // A document without associated links is left out of the map and so gets no part-based
            // assignment.
            if ( assocLinks != null )
            {
                //first look for a EPMBuildRule linking the document to its primary part
                WTCollection ruleCollection = assocLinks.subCollection( EPMBuildRule.class);
                // Every owner rule is recorded, not only the first, so one document can map to
                // several parts.
                for ( Iterator< EPMBuildRule > rulesIter = ruleCollection.persistableIterator(); rulesIter.hasNext();)
                {
                    EPMBuildRule buildRule = rulesIter.next();
                    //build type 7 marks the owner
                    if ( buildRule.getBuildType() == 7 )
                    {
                        //Note down an owner EPM Build Rule i.e. the rule for which this document is the owner.
                        //The association is through the role B value of the rule.
                        buildRuleOwnersRefs.put( buildRule.getRoleBObjectRef(), docRef);
                        found = true;
                        if ( logger.isTraceEnabled()) logger.trace( "Found Owner EPMBuildRule " + buildRule);
                    }
                }
                //If an Owner Build Rule was not found, then look for an owner history.
                if ( !found )
                {
                    // Unlike rules, only one owner history per document is used.
                    ArrayList ownerHistories = new ArrayList();
                    WTCollection histories = assocLinks.subCollection( EPMBuildHistory.class);
                    /*
                     * Collect the owner EPMBuildHistories. If there are several,
                     * the one with the highest build rule ID is used.
                     */
                    for ( Iterator< EPMBuildHistory > iter2 = histories.persistableIterator(); iter2.hasNext();)
                    {
                        EPMBuildHistory buildHist = iter2.next();
                        // Uses the same owner build type as the rule check above.
                        if ( buildHist.getBuildType() == 7 )
                        {
                            ownerHistories.add( buildHist);
                        }
                    }
                    if ( logger.isTraceEnabled()) logger.trace( "No. of owner EPMBuildHistories found = " + ownerHistories.size());
                    if ( !ownerHistories.isEmpty())
                    {
                        EPMBuildHistory buildHist = null;
                        // With several owner histories, the one with the highest build rule ID is
                        // chosen.
                        if ( ownerHistories.size() == 1) buildHist = ( EPMBuildHistory)ownerHistories.iterator().next();
                        else buildHist = ( EPMBuildHistory)chooseLinkWithHighestBuildRuleId( ownerHistories);
                        //Note down an owner EPM Build History i.e. the history for which this document is the owner.
                        //The association is through the role B value of the history.
                        result.put( buildHist.getRoleBObjectRef(), docRef);
                        found = true;
                        if ( logger.isTraceEnabled()) logger.trace( "Found Owner EPMBuildHistory " + buildHist);
                    } //if ( !ownerHistories.isEmpty())
                    //The document may be linked through an EPM Build Rule Association Link
                    if ( !found)
                    {
                        ArrayList ruleAssociationLinks = new ArrayList();
                        WTCollection links = assocLinks.subCollection( EPMBuildRuleAssociationLink.class);
                        for ( Iterator< EPMBuildRuleAssociationLink > iter2 = links.persistableIterator(); iter2.hasNext();)
                        {
                            EPMBuildRuleAssociationLink buildRuleLink = iter2.next();
                            // Uses the same owner build type as above.
                            if ( buildRuleLink.getBuildType() == 7 )
                            {
                                ruleAssociationLinks.add( buildRuleLink);
                            }
                        }

                        if ( logger.isTraceEnabled()) logger.trace( "No. of owner EPMBuildRuleAssociationLinks found = " + ruleAssociationLinks.size());
                        if ( !ruleAssociationLinks.isEmpty())
                        {
                            EPMBuildRuleAssociationLink assocLink = null;
                            if ( ruleAssociationLinks.size() == 1)
                            {
                                assocLink = ( EPMBuildRuleAssociationLink)ruleAssociationLinks.iterator().next();
                            }
                            else
                            {
                                assocLink = ( EPMBuildRuleAssociationLink)chooseLinkWithHighestBuildRuleId( ruleAssociationLinks);
                            }
                            //Note down an owner EPM Build Rule Association Link i.e. the assocLink for which this document is the owner.
                            //The association is through the role B value of the link.
                            result.put( assocLink.getRoleBObjectRef(), docRef);
                            found = true;
                            if ( logger.isTraceEnabled()) logger.trace( "Found Owner EPMBuildRuleAssociationLink " + assocLink);
                        } //if ( !ruleAssociationLinks.isEmpty())
                    }
                } //if ( !found)
            } //if ( assocLinks != null)

        } //for ( Iterator< WTReference > iter = documents.referenceIterator(); iter.hasNext();)

        //Inflate and add the build rule owners to the results.
        if ( !buildRuleOwnersRefs.isEmpty())
        {
            // One bulk inflate, so getKeyAsPersistable below does not fetch each part on its own.
            buildRuleOwnersRefs.wtKeySet().inflate();
            //Add the build rule owners to the results.
            for ( Iterator< WTValuedMap.WTValuedEntry > iter = ( ( Set< WTValuedMap.WTValuedEntry >)( Set)buildRuleOwnersRefs.entrySet()).iterator(); iter.hasNext();)
            {
                WTValuedMap.WTValuedEntry entry = iter.next();
                // The cast requires the role B object of an owner build rule to be a WTPart.
                result.put( ( WTPart)entry.getKeyAsPersistable(), entry.getValueAsReference());
            }
        }

        return result;
    }

    /**
     * Iterates over a collection which can typically be a list and returns the link which has the highest build rule ID.
     * @param links - (Typically unordered) Collection of Build Histories / Build Rule Association Links
     * @return - The link with the highest BuildRuleID among the collection of links
     * @throws WTException
     */
    private static BinaryLink chooseLinkWithHighestBuildRuleId( ArrayList links) throws WTException
    {
        // Returns null for an empty list.
        BinaryLink highestLink = null;
        if ( !links.isEmpty())
        {
            // Only IDs greater than -1 can be selected; on equal IDs the earlier link in the list
            // is kept.
            long highestRuleID = -1;
            for ( Iterator iter = links.iterator(); iter.hasNext();)
            {
                BinaryLink link = ( BinaryLink)iter.next();
                long ruleID = -1;
                if ( link instanceof EPMBuildHistory)
                {
                    ruleID = ( ( EPMBuildHistory)link).getBuildRuleID();
                }
                else if ( link instanceof EPMBuildRuleAssociationLink)
                {
                    ruleID = ( ( EPMBuildRuleAssociationLink)link).getBuildRuleID();
                }
                else
                {
                    // Only build histories and build rule association links carry a build rule ID;
                    // any other link type is rejected.
                    throw new WTException( "Unexpected link " + link + " of class " + link.getClass());
                }
                if ( ruleID > highestRuleID)
                {
                    highestLink = link;
                    highestRuleID = ruleID;
                }
            }
        }

        return highestLink;
    }
}
