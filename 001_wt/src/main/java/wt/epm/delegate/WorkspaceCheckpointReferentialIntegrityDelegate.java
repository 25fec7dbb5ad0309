/*
 * Turns referential integrity violations on workspace checkpoint links into messages, one for each
 * distinct role B object. buildMessage groups the violating links by their role B object and
 * collects the role A objects of each group in a set. It then writes one message per group, naming
 * the role B object and the display identities of its role A objects. Messages are written into
 * the caller's array from the starting index, which must have one free slot per group.
 */
package wt.epm.delegate;

import java.util.HashSet;
import java.util.Iterator;

import wt.epm.workspaces.WorkspaceCheckpoint;
import wt.fc.Persistable;
import wt.fc.ReferentialIntegrityExceptionHandler;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedMap;
import wt.identity.IdentityFactory;
import wt.util.LocalizableMessageCollection;
import wt.util.WTException;
import wt.util.WTMessage;

public class WorkspaceCheckpointReferentialIntegrityDelegate implements ReferentialIntegrityExceptionHandler 
{
	private static final String RESOURCE = "wt.epm.delegate.delegateResource".intern();
	private static final String CLASSNAME = WorkspaceCheckpointReferentialIntegrityDelegate.class.getName();
	private static final String EPMRESOURCE = "wt.epm.util.EPMResource";

	/**
	 * Creates messages to be returned in the WTReferentialIntegrityException object 
	 * @param violations a WTValuedMap of violations (RoleA->RoleB relationships)
	 * @param messages an array of messages
	 * @param startingIndex index of the first available position in the array of messages
	 * @return actual number of messages added to the array
	 */
	@Override
	public int buildMessage(WTValuedMap violations, Object[] messages, int startingIndex) throws WTException 
	{
		int messageCount = 0;
		// Maps each role B object to the set of role A objects linked to it. For links (W1, X),
		// (W2, X) and (W1, Y) this holds X to {W1, W2} and Y to {W1}, which gives two messages and
		// a return value of 2.
		WTKeyedMap roleBMap = new WTKeyedHashMap();
		Iterator violationIterator = violations.wtKeySet().persistableIterator();
		while (violationIterator.hasNext()) 
		{
			WorkspaceCheckpoint violation = (WorkspaceCheckpoint) violationIterator.next();
			Persistable roleA = violation.getRoleAObject();
			Persistable roleB = violation.getRoleBObject();
			WTSet roleASet = (WTSet) roleBMap.get(roleB);
			
			if (roleASet == null) 
			{
				roleASet = new WTHashSet();
				roleBMap.put(roleB, roleASet);
			}
			roleASet.add(roleA);
		}
		Iterator	BIterator = ((WTCollection) roleBMap.wtKeySet()).persistableIterator();
		
		while (BIterator.hasNext()) 
		{
			Object roleB = BIterator.next();
			WTSet roleASet = (WTSet) roleBMap.get(roleB);
			Object[] args =  new Object[2];
			args[0] = IdentityFactory.getDisplayIdentity(roleB);
			args[1] = getWorkspaces(roleASet);
			messages[startingIndex + messageCount] = new WTMessage(EPMRESOURCE, "152", args);
			messageCount++;
		}
		return messageCount;
	}

	/**
	 * Takes the first element before the loop, so the collection must not be empty; each set built
	 * in buildMessage has at least one element. The HashSet drops repeated display identities.
	 */
	private LocalizableMessageCollection getWorkspaces(WTCollection wtcollection) throws WTException
	{
        HashSet workspaces = new HashSet(wtcollection.size());
        Iterator iterator = wtcollection.persistableIterator();
        workspaces.add(IdentityFactory.getDisplayIdentity(iterator.next()));
        
        while (iterator.hasNext()) 
        	workspaces.add(IdentityFactory.getDisplayIdentity(iterator.next()));
        return new LocalizableMessageCollection(workspaces);
    }
}
