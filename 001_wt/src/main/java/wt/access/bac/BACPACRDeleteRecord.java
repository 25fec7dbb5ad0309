/*
 * Persistable delete record for a policy access control rule. The factory initializes a new record
 * with an object reference, the POLICY_ACCESS_CONTROL_RULE category and the delete info, and
 * toString prints the reference, category and object identity.
 */
package wt.access.bac;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.bac.BACDeleteInfo;
import com.ptc.windchill.bac.BACDeleteRecord;
import com.ptc.windchill.bac.CollectionCategory;
import com.ptc.windchill.bac.annotation.Identity;
import com.ptc.windchill.bac.search.SearchableByAllExceptPrincipal;
import com.ptc.windchill.bac.search.SearchableByContainer;
import com.ptc.windchill.bac.search.SearchableByDomain;
import com.ptc.windchill.bac.search.SearchableByLSState;
import com.ptc.windchill.bac.search.SearchableByObjectType;
import com.ptc.windchill.bac.search.SearchableByPrincipalPACR;

import wt.fc.ObjectReference;
import wt.util.WTException;

/**
 * typeId, stateName, domainPath and isAllExceptPrincipal here are the same keys
 * BACPACRDeleteProcessor reads from each identity map.
 */
@Identity(attributes = {"typeId", "stateName", "domainPath", "containerPath", "principalName", "principalClass", "groupName", "userEmail", "disabled",
		"principalStatus", "groupType", "principalUfid", "principalFullName", "principalSurName", "isAllExceptPrincipal", "principalIsInternal"})
@GenAsPersistable(superClass = BACDeleteRecord.class, interfaces = {SearchableByObjectType.class, SearchableByLSState.class, SearchableByDomain.class,
		SearchableByContainer.class, SearchableByPrincipalPACR.class, SearchableByAllExceptPrincipal.class})
public class BACPACRDeleteRecord extends _BACPACRDeleteRecord {

	static final long serialVersionUID = 1L;

	// Callers supply only the reference and delete info; the category is fixed to
	// POLICY_ACCESS_CONTROL_RULE.
	public static BACPACRDeleteRecord newPACRDeleteRecord(ObjectReference objectRef, BACDeleteInfo bacDeleteInfo) throws WTException {
		BACPACRDeleteRecord PACRDeleteRecord = new BACPACRDeleteRecord();
		PACRDeleteRecord.initialize(objectRef, CollectionCategory.POLICY_ACCESS_CONTROL_RULE, bacDeleteInfo);
		return PACRDeleteRecord;
	}

	@Override
	public String toString() {
		final StringBuilder bacDeleteRecord = new StringBuilder();
		bacDeleteRecord.append("PACRDeleteRecord ");
		bacDeleteRecord.append("[objectRef=").append(getObjectRef()).append(", ");
		bacDeleteRecord.append("collectionCategory=").append(getCollectionCategory()).append(", ");
		// With no delete info the identity prints as null instead of throwing.
		bacDeleteRecord.append("objectIdentity=").append((getBacDeleteInfo() != null ? getBacDeleteInfo().getObjectIdentity() : null)).append("]");
		return bacDeleteRecord.toString();
	}
}
