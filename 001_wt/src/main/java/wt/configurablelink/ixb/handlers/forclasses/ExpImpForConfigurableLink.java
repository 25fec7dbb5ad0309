package wt.configurablelink.ixb.handlers.forclasses;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import wt.facade.ixb.IxbElement;
import wt.fc.ObjectToObjectLink;
import wt.fc.collections.WTArrayList;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ExpImpForLinkObject;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.type.Typed;
import wt.type.TypedUtilityServiceHelper;
import wt.util.WTException;

/**
 *ExpImp handler base has the following utility methods which are common for all the ConfigurableLinks 
 *
 */

public abstract class ExpImpForConfigurableLink extends ExpImpForLinkObject
{    
	
	/**
	 * Modifies elements list such that, appropriate object is filled. 
	 * If there are multiple link between same roles -> modifies to return the correct object e.g. ConfigurablePartDescribeLink,ConfigurablePartReferenceLink etc.  
	 * If a single link is found whose external type does not match, an empty map is returned.
	 * The map is returned back.
	 * @param roleAObjectMap
	 * @param importer
	 */
	@SuppressWarnings("unchecked")
	protected Map<IxbElement, IxbHndHelper.ElementObjectPair> findAmongMultipleLinksBetweenSameRole(
			Map<IxbElement, IxbHndHelper.ElementObjectPair> roleAObjectMap, Importer importer) throws WTException {
		
		// For each entry holding several links between the same roles, picks the first link whose
		// external type matches the element's externalTypeId.
		Set<Entry<IxbElement, IxbHndHelper.ElementObjectPair>> entry = roleAObjectMap.entrySet();
		
		for (Entry<IxbElement, IxbHndHelper.ElementObjectPair> currentEntry : entry) {
			IxbHndHelper.ElementObjectPair pair = currentEntry.getValue();
			if (pair.object != null && pair.object instanceof WTArrayList) {
				WTArrayList linkObjects = (WTArrayList) pair.object;
				// A one-element list is left as the list; if no link in a larger list matches, the
				// list also stays.
				if (linkObjects.size() > 1) {
					String externalTypeId = pair.element.getValue("externalTypeId");
					for (Iterator<Typed> linkIterator = linkObjects.persistableIterator(); linkIterator.hasNext();) {
						Typed configurableLink = linkIterator.next();
						if (externalTypeId.equals(getExternalTypeIdentifier(configurableLink))) {
							pair.object = configurableLink;
							break;
						}
					}
				}
			} else if (pair.object != null && pair.object instanceof Typed) {
				Typed linkObject = (Typed) pair.object;
				if (!pair.element.getValue("externalTypeId").equals(
						getExternalTypeIdentifier(linkObject))) {
					
					// A single mismatched link discards the whole map, including entries already
					// resolved. The loop keeps walking the old entry set, so later changes go to
					// pairs the returned empty map no longer holds.
					roleAObjectMap = new HashMap<IxbElement, IxbHndHelper.ElementObjectPair>();
					
				}
			} 
			
		}
		return roleAObjectMap;
	}
	
	/**
	 * @param link
	 * @return - Externaltype Identifier for any of the link e.g. ConfigurablePartDescribeLink,ConfigurablePartReferenceLink,ConfigurableDocumentDescribeLink etc.  
	 */
	private String getExternalTypeIdentifier(Typed link) throws WTException {
		// On a RemoteException, the failure is logged and this initial value is returned instead
		// of rethrowing.
		String externalTypeId = "";
		try {
			externalTypeId = TypedUtilityServiceHelper.service.getExternalTypeIdentifier(link);
		} catch (RemoteException e) {
			String s1 = "";
			String s2 = "";
			// Role identifiers are only available for object-to-object links; other links are
			// logged with empty identifiers.
			if (link instanceof ObjectToObjectLink) {
				s1 = ((ObjectToObjectLink)link).getRoleAObject().getPersistInfo().getObjectIdentifier().toString();
				s2 = ((ObjectToObjectLink)link).getRoleBObject().getPersistInfo().getObjectIdentifier().toString();
			}
			LogHelper.devExc(
					e,
					"ExpImpForConfigurableLink: could not get the External Type Identifier for a Configurable Link; s1=<"
							+ s1 + ">, s2=<" + s2 +">, baseType=<" + getRootTag() + ">");
		}
		return externalTypeId;
	}
    
}
