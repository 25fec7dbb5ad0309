/*
 * Records, for one EPM document, which content items were changed and which were not, along with
 * the changed attribute values. The constructor stores the changed items and flags whether any of
 * them holds a primary role. It then derives the unchanged list from the document's current
 * content, so modifiedContents must be set before that last step.
 */
package wt.epm.delegate;

import java.util.Iterator;
import java.util.Vector;

import wt.content.ApplicationData;
import wt.content.ContentHelper;
import wt.content.ContentItem;
import wt.content.ContentRoleType;
import wt.epm.EPMDocument;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTList;
import wt.iba.value.litevalue.AbstractValueView;
import wt.util.WTException;

public class StaleDocumentInfo 
{
	public EPMDocument document;
	public WTList modifiedContents;	
	public WTList unmodifiedContents;	
	public boolean isPrimaryModified;
	public AbstractValueView modifiedIBAs[];
	
	public StaleDocumentInfo(EPMDocument epmdocument, WTCollection wtcollection, AbstractValueView[] iba) throws WTException
	{
		document = epmdocument;
		modifiedIBAs = iba;
		modifiedContents = new WTArrayList(wtcollection);
		// Every element of the collection is cast to ApplicationData, so it must hold only that
		// type.
		isPrimaryModified = hasPrimary(wtcollection);
		initializeUnmodifiedContents();
	}

	private void initializeUnmodifiedContents()	throws WTException 
	{
		WTList contents = null;
		Vector vector = ContentHelper.getContentList(document);
		
		if (vector != null) contents = new WTArrayList(vector);
		else contents = new WTArrayList(1);
		
		ContentItem contentItem = ContentHelper.getPrimary(document);
		
		if (contentItem != null) contents.add(contentItem);

		WTList appDataList = (WTList)contents.subCollection(wt.content.ApplicationData.class);
		// Example: with primary A, secondaries B and C, and B changed, the list left is A and C.
		appDataList.removeAll(modifiedContents);
		unmodifiedContents = appDataList;
	}

	/**
	 * Returns true at the first item whose role is PRIMARY or MULTI_PRIMARY; an empty collection
	 * gives false.
	 */
	private static boolean hasPrimary(WTCollection wtcollection) throws WTException 
	{
		ApplicationData applicationData = null;
		Iterator iterator = wtcollection.persistableIterator();
		
		while (iterator.hasNext()) 
		{
			applicationData = (ApplicationData)iterator.next();
			if (ContentRoleType.PRIMARY.equals(applicationData.getRole()) 
					|| ContentRoleType.MULTI_PRIMARY.equals(applicationData.getRole())) 
				return true;
		}
		return false;
	}
	
}
