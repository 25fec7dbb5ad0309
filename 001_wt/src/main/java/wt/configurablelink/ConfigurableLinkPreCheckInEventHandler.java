/*
 * Keeps configurable revision links in step when objects are checked in. On a pre-check-in event
 * it loads the links for both the old object and the new object of each pair in the event's target
 * map. It matches those links by role B object and link type, then sorts them into create, delete
 * and update sets. Matched pairs have their attributes handled first. Next, unmatched old links
 * get delete history and all scheduled links are removed. Finally, unmatched new links are
 * re-pointed at the old object and saved.
 */
package wt.configurablelink;

import com.ptc.core.meta.common.IdentifierFactory;
import com.ptc.core.meta.common.TypeIdentifier;

import java.util.Iterator;

import org.apache.log4j.Logger;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceServerHelper;
import wt.fc.WTReference;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.log4j.LogR;
import wt.services.ServiceEventListenerAdapter;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;
import wt.type.TypedUtility;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;
import wt.vc.Iterated;
import wt.vc.wip.WorkInProgressServiceEvent;

public class ConfigurableLinkPreCheckInEventHandler extends ServiceEventListenerAdapter {
	private static  final Logger log = LogR.getLogger(ConfigurableLinkPreCheckInEventHandler.class.getName());
    private static  final Logger performancelog = LogR.getLogger("wt.configurablelink.ConfigurableLinkPreCheckInEventHandler.performance");
    /**
     * The "logical" identifier factory is looked up once at class load and used only to build the
     * soft type identifier of ConfigurableRevisionLink, which limits the link query to that type.
     */
    private static final IdentifierFactory IDENTIFIER_FACTORY = (IdentifierFactory)DefaultServiceProvider.getService(IdentifierFactory.class, "logical");
    private static final TypeIdentifier configurableRevisionLinkType = IDENTIFIER_FACTORY.newWCTypeIdentifier(ConfigurableRevisionLink.class.getName());

	public ConfigurableLinkPreCheckInEventHandler(String name){
		super(name); 
	}
    
    /**
     * Ignores anything that is not a WorkInProgressServiceEvent, and among those processes only
     * the "PRE_CHECKIN" event type, so other work-in-progress events pass through without effect.
     */
    public void notifyVetoableMultiObjectEvent(Object eventObject) throws WTException{

		if(log.isDebugEnabled()) {
			log.debug("Event = " + eventObject);
		}

		if(!(eventObject instanceof WorkInProgressServiceEvent)) {
			if(log.isDebugEnabled()) {
				log.debug("The event is not an instanceof WorkInProgressServiceEvent");
			}
			return;
		}    

		WorkInProgressServiceEvent wta = (WorkInProgressServiceEvent)eventObject;

		String type = wta.getEventType();

		if ( type.equals("PRE_CHECKIN") ) {
			processCheckInEvent(wta);
		}                       

	}

    private void processCheckInEvent(WorkInProgressServiceEvent event) throws WTException {
        long beginTime = System.currentTimeMillis();
        WTValuedMap targetMap = event.getTargetMap();
        // Maps each new object's reference back to its old one, so processNewLinksForCheckIn can
        // find the old object from a link's role A.
        WTValuedMap reverseMap = new WTValuedHashMap();
        WTHashSet linksToCreate = new WTHashSet();
        WTHashSet deletedLinks = new WTHashSet();
        WTHashSet linksToDelete = new WTHashSet();
        WTValuedHashMap linksToUpdate = new WTValuedHashMap();
        WTSet checkedInKeys = new WTHashSet(); //will be old objects
        checkedInKeys.addAll(targetMap.wtKeySet());
        WTSet checkedInValues = new WTHashSet(); //will be new objects
        checkedInValues.addAll(targetMap.wtValues());
        // Loads the links for every object in the event with one query, so the loop below only
        // does map lookups instead of a query per object.
        WTKeyedHashMap configurableLinksFor = this.getConfigurableLinksFor(checkedInKeys, checkedInValues);
        Iterator keyIter = checkedInKeys.referenceIterator();

        while(keyIter.hasNext()) {
            WTReference oldRef = (WTReference)keyIter.next();
            WTReference newRef = (WTReference)targetMap.get(oldRef);
            reverseMap.put(newRef, oldRef);
            // An object with no links gets an empty set, so the matching loops simply run zero
            // times for it.
            WTHashSet lhsLinks = (WTHashSet)configurableLinksFor.get(oldRef);
            if(lhsLinks == null) {
                lhsLinks = new WTHashSet();
            }

            WTHashSet rhsLinks = (WTHashSet)configurableLinksFor.get(newRef);
            if(rhsLinks == null) {
                rhsLinks = new WTHashSet();
            }

            ConfigurableRevisionLink rhsLink;
            ConfigurableRevisionLink lhsLink;
            ConfigurableRevisionLink matchingLink;
            // For each old-object link, a new-object link with the same role B and type is its
            // match. Unmatched, the old link is removed and gets delete history; matched, the new
            // object's duplicate is removed instead. Example: old links to B1 and B2 and new links
            // to B2 and B3, all one type, give old-B1 deleted, new-B2 deleted, new-B3 created.
            for(Iterator x = lhsLinks.persistableIterator(); x.hasNext(); ) {
                lhsLink = (ConfigurableRevisionLink)x.next();
                matchingLink = this.getMatchingLink(lhsLink, rhsLinks);
                if(matchingLink == null) {
                    linksToDelete.add(lhsLink);
                    deletedLinks.add(lhsLink);
                } else {
                    linksToDelete.add(matchingLink);
                    // Only a match whose persisted update count exceeds 1 is paired with the old
                    // link for attribute update; a count of 0 or 1 skips the pairing.
                    if(matchingLink.getPersistInfo().getUpdateCount() > 1) {
                        linksToUpdate.put(lhsLink, matchingLink);
                    }
                }
            }

            // New-object links with no counterpart on the old object are collected for creation;
            // matched ones were already scheduled for removal above.
            for(Iterator x = rhsLinks.persistableIterator(); x.hasNext(); ) {
                rhsLink = (ConfigurableRevisionLink)x.next();
                matchingLink = this.getMatchingLink(rhsLink, lhsLinks);
                if(matchingLink == null) {
                    linksToCreate.add(rhsLink);
                }
            }
        }

        // Runs before processDeleteForCheckIn, so the matched links it receives still exist when
        // their attributes are handled.
        this.processUpdateLinksForCheckIn(linksToUpdate);

        // Delete history is written before removal, while the unmatched old links are still
        // stored.
        ConfigurableRevisionLinkHistoryHelper.addHistoryByDeleteOperation(deletedLinks);

        this.processDeleteForCheckIn(linksToDelete);

        // Re-points the unmatched new-object links at the old objects found through reverseMap.
        this.processNewLinksForCheckIn(reverseMap, linksToCreate);

        long time;
        // Statistics are logged only when at least one link was found; the time is in whole
        // seconds, so 2500 ms shows as 2.
        if(performancelog.isDebugEnabled() && configurableLinksFor.size() > 0) {
            time = (System.currentTimeMillis() - beginTime) / 1000L;
            performancelog.debug("\n\n** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** **\n");
            performancelog.debug("** Performance statistics for checkin handler for Configurable Revision Link **");
            performancelog.debug("** Numbers of newly created links ** " + linksToCreate.size());
            performancelog.debug("** Numbers of newly updtaed links ** " + linksToDelete.size());
            performancelog.debug("** Numbers of newly deleted links ** " + linksToUpdate.size());
            performancelog.debug("** Total time taken to handle the check in event  ** " + String.valueOf(time) + " sec ");
            performancelog.debug("\n** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** ** **\n\n");
        }
    }

    /**
     * Returns a map from each role A object to its set of configurable revision links, covering
     * both old and new objects; an object without links has no entry. Inflating the combined set,
     * then all role A references in one batch, lets getRoleAObject return loaded objects rather
     * than fetching them one at a time.
     */
    private WTKeyedHashMap getConfigurableLinksFor(WTSet keys, WTSet values) throws WTException {
        WTHashSet combined = new WTHashSet();
        combined.addAll(keys);
        combined.addAll(values);
        combined.inflate();
        WTHashSet tempRefs = new WTHashSet(10, 2);
        WTSet temp = ConfigurableLinkHelper.service.getConfigurableLinks(combined, "roleAObject", configurableRevisionLinkType);
        WTKeyedHashMap returnMap = new WTKeyedHashMap();
        temp.inflate();
        Iterator z = temp.persistableIterator();

        while(z.hasNext()) {
            tempRefs.add(((ConfigurableRevisionLink)z.next()).getRoleAObjectRef());
        }

        tempRefs.inflate();
        z = temp.persistableIterator();

        while(z.hasNext()) {
            ConfigurableRevisionLink link = (ConfigurableRevisionLink)z.next();
            Persistable object = link.getRoleAObject();
            WTHashSet lhsLinks = (WTHashSet)returnMap.get(object);
            if(lhsLinks == null) {
                lhsLinks = new WTHashSet();
                returnMap.put(object, lhsLinks);
            }

            lhsLinks.add(link);
        }

        return returnMap;
    }

    /**
     * Removes all scheduled links in one call; for an empty set the persistence call is skipped
     * and only the timing is logged.
     */
    private void processDeleteForCheckIn(WTHashSet linksToDelete) throws WTException {
        long beginTime = System.currentTimeMillis();
        if(linksToDelete.size() > 0) {
            PersistenceServerHelper.manager.remove(linksToDelete);
        }

        if(performancelog.isDebugEnabled()) {
            long time = (System.currentTimeMillis() - beginTime) / 1000L;
            performancelog.debug("Time taken for handling deletion of links " + String.valueOf(time) + " sec ");
        }

    }

    /**
     * Hands the pairs, keyed by old-object link with the matching link as value, to
     * CopyConfigurableLinkAttributesHelper.updateIBAValues; an empty map is passed as well.
     */
    private void processUpdateLinksForCheckIn(WTValuedHashMap linksToUpdate) throws WTException {
        long beginTime = System.currentTimeMillis();
        CopyConfigurableLinkAttributesHelper updateAttributesHelper = new CopyConfigurableLinkAttributesHelper();
        updateAttributesHelper.updateIBAValues(linksToUpdate);
        if(performancelog.isDebugEnabled()) {
            long time = (System.currentTimeMillis() - beginTime) / 1000L;
            performancelog.debug("Time taken for handling updation of links " + String.valueOf(time) + " sec ");
        }

    }

    /**
     * For each link to create, looks up the old object in reverseMap from the link's role A object
     * and sets it as the link's linked-from object. Veto and runtime errors are wrapped in a
     * WTException, which stops the batch before anything is saved here. Add history is then
     * recorded, and all the links are updated in one call.
     */
    private void processNewLinksForCheckIn(WTValuedMap reverseMap, WTHashSet linksToCreate) throws WTException {
        long beginTime = System.currentTimeMillis();
        if(linksToCreate.size() > 0) {
            WTHashSet addedLinks = new WTHashSet();
            Iterator x = linksToCreate.persistableIterator();

            while(x.hasNext()) {
                ConfigurableRevisionLink configlink = (ConfigurableRevisionLink)x.next();
                ObjectReference objReference1 = ObjectReference.newObjectReference(configlink.getRoleAObject());
                // The reference is built from the role A object so that its key can be found among
                // the target-map values stored as keys in reverseMap.
                WTReference oldRef = (WTReference)reverseMap.get(objReference1);
            Persistable object = oldRef.getObject();

                try {
                    // The old object must be Iterated for this cast to succeed.
                    configlink.setLinkedFrom((Iterated)object);
                } catch (WTPropertyVetoException e) {
                    throw new WTException(e);
                } catch (WTRuntimeException e) {
                    throw new WTException(e);
                }

                addedLinks.add(configlink);
            }

            ConfigurableRevisionLinkHistoryHelper.addHistoryByAddOperation(addedLinks);
            PersistenceServerHelper.manager.update(addedLinks);
        }

        if(performancelog.isDebugEnabled()) {
            long time = (System.currentTimeMillis() - beginTime) / 1000L;
            performancelog.debug("Time taken for handling creation of links " + String.valueOf(time) + " sec ");
        }

    }

    /**
     * Returns the first link in the set whose role B reference equals lhsLink's and whose soft
     * type identifier is the same, or null for an empty set or no match. The scan is linear, so
     * matching all links of one object grows with the product of both link counts.
     */
    private ConfigurableRevisionLink getMatchingLink(ConfigurableRevisionLink lhsLink, WTHashSet rhsLinkSet) throws WTException {
        ConfigurableRevisionLink rhsLink = null;
        if(rhsLinkSet.isEmpty()) {
            return rhsLink;
        } else {
        TypeIdentifier typeDef = TypedUtility.getTypeIdentifier(lhsLink);
            Iterator iterator = rhsLinkSet.persistableIterator();

            while(iterator.hasNext()) {
                ConfigurableRevisionLink crl = (ConfigurableRevisionLink)iterator.next();
                if(lhsLink.getRoleBObjectRef().equals(crl.getRoleBObjectRef()) && typeDef.equals(TypedUtility.getTypeIdentifier(crl))) {
                    rhsLink = crl;
                    break;
                }
            }

            return rhsLink;
        }
    }
}
