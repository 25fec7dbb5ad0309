/*
 * Gathers static workspace utilities around a shared service handle, plus an Externalizable body
 * that carries nothing but a version marker. A per-call flag kept in the MethodContext records
 * whether a non-latest checkout is running: one method sets or clears it and another reads it.
 * Other helpers build a search condition over the working states, test a Workable's checkout
 * state, and query the update stamp of the update counter on a workspace's checkpoint. A fixed set
 * names the classes that may sit in a workspace.
 */
package wt.epm.workspaces;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import wt.doc.WTDocument;
import wt.epm.EPMDocument;
import wt.fc.EvolvableHelper;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.method.MethodContext;
import wt.part.WTPart;
import wt.pds.PDSObjectInput;
import wt.pds.StatementSpec;
import wt.query.ClassAttribute;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.ServiceFactory;
import wt.util.WTException;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.WorkInProgressState;
import wt.vc.wip.Workable;

public class EPMWorkspaceHelper implements Externalizable {

	private static final String RESOURCE = "wt.epm.workspaces.workspacesResource";
	private static final String CLASSNAME = EPMWorkspaceHelper.class.getName();

	/**
	 * Looked up once, when the class is initialized, through ServiceFactory; callers share this
	 * one reference instead of looking the service up themselves.
	 */
	public static final EPMWorkspaceManager manager = (EPMWorkspaceManager) ServiceFactory.getService(EPMWorkspaceManager.class);

	static final long serialVersionUID = 1;
	public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;
	protected static final long OLD_FORMAT_VERSION_UID = -2391354064918974475L;

	/**
	 * Only the version id is written, because the helper has no fields; readExternal needs nothing
	 * but this long to decide compatibility.
	 */
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeLong(EXTERNALIZATION_VERSION_UID);
	}

	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		readVersion(this, input, input.readLong(), false, false);
	}

	/**
	 * Dispatches on the version id read from the stream: the current id goes to its own reader,
	 * and any other id goes to readOldVersion, which throws unless it is the old format id. When
	 * an old id is read successfully from a PDSObjectInput,
	 * EvolvableHelper.requestRewriteOfEvolvedBlobbedObject is called afterwards.
	 */
	protected boolean readVersion(EPMWorkspaceHelper helper, ObjectInput input, long a, boolean thinOnly, boolean calledByteMoniker) throws IOException, ClassNotFoundException {
		boolean needReconstitute = true;

		if (a == EXTERNALIZATION_VERSION_UID) {
			needReconstitute = readVersion957977401221134810L(input, a, calledByteMoniker);
		} else {
			needReconstitute = readOldVersion(input, a, thinOnly, calledByteMoniker);
			if (input instanceof PDSObjectInput) {
				EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
			}
		}
		return needReconstitute;
	}

	private boolean readOldVersion(ObjectInput input, long a, boolean thinOnly, boolean calledByteMoniker) throws IOException, ClassNotFoundException {
		boolean needReconstitute = true;

		// The old format carries no data, so its id is simply accepted; every other non-current id
		// ends in an InvalidClassException that reports both the stream id and the local id.
		if (a == OLD_FORMAT_VERSION_UID) {

		} else
			throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + a + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
		return needReconstitute;
	}

	/**
	 * The current format has no body to read, so this only reports that reconstitution is needed.
	 */
	private boolean readVersion957977401221134810L(ObjectInput input, long a, boolean calledByteMoniker) throws IOException, ClassNotFoundException {
		boolean needReconstitute = true;

		return needReconstitute;
	}

	// Methods to set and check whether a checkout operation is done for a latest or specific version in Workspace
	static final String NONLATEST_CHECKOUT_IN_PROGRESS = "wt.epm.workspaces.EPMWorkspaceManager.NONLATEST_CHECKOUT_IN_PROGRESS";

	/**
	 * Scoped to the current MethodContext: true stores Boolean.TRUE under the key, while false
	 * removes the key rather than storing FALSE; either way, a later read on the same context
	 * gives the expected answer.
	 */
	public static void setNonlatestCheckoutInProgress(boolean flag) {
		if (flag) {
			MethodContext.getContext().put(NONLATEST_CHECKOUT_IN_PROGRESS, Boolean.TRUE);
		} else {
			MethodContext.getContext().remove(NONLATEST_CHECKOUT_IN_PROGRESS);
		}
	}

	public static boolean isNonlatestCheckoutInProgress() {
		// A missing entry reads as false, so the flag stays off until
		// setNonlatestCheckoutInProgress(true) runs in this context.
		Boolean object = (Boolean) MethodContext.getContext().get(NONLATEST_CHECKOUT_IN_PROGRESS);
		return object != null ? object.booleanValue() : false;
	}

	public static SearchCondition getSearchConditionToFilterWorkingCopies(Class class1) throws WTException {
		// Passes false and the full working-states array from WorkInProgressHelper to its
		// getSearchCondition for the given class.
		return WorkInProgressHelper.getSearchCondition(class1, false, WorkInProgressHelper.getWorkingStatesArray());
	}

	/**
	 * returns true if given Workable is checked out as a private working copy
	 */
	public static boolean isPrivateWorkingCopy(Workable workable) throws WTException {
		// A null workable and a null checkout info both yield false; otherwise only the
		// PRIVATE_WORKING state gives true.
		boolean isPrivate = false;
		if (workable != null) {
			if (workable.getCheckoutInfo() != null) {
				isPrivate = workable.getCheckoutInfo().getState().equals(WorkInProgressState.PRIVATE_WORKING);
			}
		}
		return isPrivate;
	}

	/**
	 * Returns the update stamp of the update counter of the workspace's checkpoint
	 */
	public static Timestamp getWorkspaceModifyTime(EPMWorkspace workspace) throws WTException {
		// Joins three tables in one query: the workspace row matched by this id, the checkpoint
		// whose id equals the workspace's checkpointReference, and the update counter whose
		// trackableReference points at that checkpoint.
		long primaryKey = PersistenceHelper.getObjectIdentifier(workspace).getId();
		QuerySpec qs = new QuerySpec();
		int index[] = { 0, 0, 0 };
		index[0] = qs.addClassList(EPMWorkspace.class, false);
		index[1] = qs.addClassList(EPMCheckpoint.class, false);
		index[2] = qs.addClassList(EPMUpdateCounter.class, false);
		SearchCondition sc = null;
		// Two columns are selected per class in from-list order, update stamp then modify stamp,
		// so each row holds six timestamps; the reads below index into this layout.
		qs.appendSelect(new ClassAttribute(EPMWorkspace.class, "thePersistInfo.updateStamp"), new int[] { index[0] }, false);
		qs.appendSelect(new ClassAttribute(EPMWorkspace.class, "thePersistInfo.modifyStamp"), new int[] { index[0] }, false);
		qs.appendSelect(new ClassAttribute(EPMCheckpoint.class, "thePersistInfo.updateStamp"), new int[] { index[1] }, false);
		qs.appendSelect(new ClassAttribute(EPMCheckpoint.class, "thePersistInfo.modifyStamp"), new int[] { index[1] }, false);
		qs.appendSelect(new ClassAttribute(EPMUpdateCounter.class, "thePersistInfo.updateStamp"), new int[] { index[2] }, false);
		qs.appendSelect(new ClassAttribute(EPMUpdateCounter.class, "thePersistInfo.modifyStamp"), new int[] { index[2] }, false);
		sc = new SearchCondition(EPMWorkspace.class, "thePersistInfo.theObjectIdentifier.id", SearchCondition.EQUAL, Long.valueOf(primaryKey));
		qs.appendWhere(sc, new int[] { index[0] });
		sc = new SearchCondition(EPMCheckpoint.class, "thePersistInfo.theObjectIdentifier.id", EPMWorkspace.class, "checkpointReference.key.id");
		qs.appendAnd();
		qs.appendWhere(sc, new int[] { index[1], index[0] });
		sc = new SearchCondition(EPMCheckpoint.class, "thePersistInfo.theObjectIdentifier.id", EPMUpdateCounter.class, "trackableReference.key.id");
		qs.appendAnd();
		qs.appendWhere(sc, new int[] { index[1], index[2] });
		QueryResult queryResult = PersistenceHelper.manager.find((StatementSpec) qs);
		Timestamp time = null;
		Timestamp timesample[] = { null, null };
		while ((queryResult != null) && (queryResult.hasMoreElements())) {
			Object[] obj = (Object[]) queryResult.nextElement();
			// With the counter at class index 2, its columns sit at 2 * 2 = 4 (update stamp) and 5
			// (modify stamp).
			timesample[0] = (Timestamp) obj[2 * index[2]];
			timesample[1] = (Timestamp) obj[2 * index[2] + 1];
			// Only a clone of the update stamp is kept; if several rows come back, the last one
			// wins, and if none come back the method returns null.
			time = (Timestamp) timesample[0].clone();
		}
		return time;
	}

	public static final Set<Class> CLS_ALLOWED_IN_WORKSPACE;

	static {
		// Built once at class initialization and wrapped as unmodifiable, so the three allowed
		// classes cannot be added to or removed at runtime.
		Set<Class> set = new HashSet<>();
		set.add(EPMDocument.class);
		set.add(WTDocument.class);
		set.add(WTPart.class);
		CLS_ALLOWED_IN_WORKSPACE = Collections.unmodifiableSet(set);
	}
}
