package wt.epm.delegate;

import java.util.Iterator;

import wt.epm.modelitems.link.ModelItemPartLink;
import wt.fc.ReferentialIntegrityExceptionHandler;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedMap;
import wt.part.WTPartMaster;
import wt.util.WTException;
import wt.util.WTMessage;

public class ModelItemPartLinkReferentialIntegrityDelegate implements ReferentialIntegrityExceptionHandler 
{
	private static final String EPMRESOURCE = "wt.epm.util.EPMResource";

	/** 
	 * Creates messages to be returned in the WTReferentialIntegrityException object 
	 * @param violations a WTValuedMap of violations (ModelItemPartLinks::PartMaster)
	 * @param messages an array of messages
	 * @param startIndex index of the first available position in the array of messages
	 * @return number of messages added to the array of messages
	 **/
	@Override
	public int buildMessage(WTValuedMap violations, Object[] messages, int startIndex) throws WTException {
		int i=0;
		Iterator violationIterator = violations.wtKeySet().persistableIterator();
		// Masters are gathered into a set first, so several violating links to the same part
		// master produce one message, not one per link.
		WTSet m3PartMasterSet = new WTHashSet();

		while (violationIterator.hasNext()) 
		{
			ModelItemPartLink modelItemPartLink = (ModelItemPartLink) violationIterator.next();
			WTPartMaster m3PartMaster = modelItemPartLink.getPartMaster();
			m3PartMasterSet.add(m3PartMaster);
		}

		if (!m3PartMasterSet.isEmpty()) 
		{
			Iterator m3PartMasterIterator = m3PartMasterSet.persistableIterator();

			while (m3PartMasterIterator.hasNext()) 
			{
				final WTPartMaster m3PartMaster = (WTPartMaster) m3PartMasterIterator.next();
				Object[] vm = { m3PartMaster.getDisplayIdentity() };
				// The caller must leave room in the array from startIndex for one message per
				// distinct master.
				messages[startIndex + i] = new WTMessage(EPMRESOURCE,"394",vm);
				i++;
			}
		}
		return i;
	}
}
