package wt.epm.workspaces;

import wt.method.MethodContext;

/**
 * Workspace baseline helpers. A workspace checkin or move flags itself in the method context, so
 * that services reacting to its events can tell.
 */
public class BaselineServiceUtility {

	private static final String CHECKIN_OR_MOVE_IN_PROGRESS = "BaselineServiceUtility.CheckinOrMoveInProgress";

	public static void setCheckinOrMoveInProgress(boolean inProgress) {
		if (inProgress) {
			MethodContext.getContext().put(CHECKIN_OR_MOVE_IN_PROGRESS, Boolean.TRUE);
		} else {
			MethodContext.getContext().remove(CHECKIN_OR_MOVE_IN_PROGRESS);
		}
	}

	public static boolean isCheckinOrMoveInProgress() {
		return MethodContext.getContext().containsKey(CHECKIN_OR_MOVE_IN_PROGRESS);
	}

	/** The workspace whose checkpoint holds the object, or null. */
	public static EPMWorkspace getAssociatedWorkspace(wt.vc.wip.Workable object) throws wt.util.WTException {
		wt.fc.QueryResult checkpoints = wt.fc.PersistenceHelper.manager.navigate(object, wt.vc.baseline.BaselineMember.BASELINE_ROLE,
				wt.vc.baseline.BaselineMember.class, true);
		while (checkpoints.hasMoreElements()) {
			Object baseline = checkpoints.nextElement();
			if (baseline instanceof EPMCheckpoint) {
				return ((EPMCheckpoint) baseline).getAssociatedWorkspace();
			}
		}
		return null;
	}

	/** The workspace whose folder the folder is, or null. */
	public static EPMWorkspace getAssociatedWorkspace(wt.folder.Folder folder) throws wt.util.WTException {
		for (wt.fc.QueryResult qr = wt.fc.PersistenceHelper.manager.find(new wt.query.QuerySpec(EPMWorkspace.class)); qr.hasMoreElements();) {
			EPMWorkspace workspace = (EPMWorkspace) qr.nextElement();
			if (folder != null && wt.fc.PersistenceHelper.isEquivalent(workspace.getFolder(), folder)) {
				return workspace;
			}
		}
		return null;
	}

	/** Per workspace (by reference) whose checkpoint holds some of the documents, the masters of those documents. */
	public static wt.fc.collections.WTKeyedMap getAssociatedWorkspacesAndMasters(wt.fc.collections.WTCollection documents)
			throws wt.util.WTException {
		wt.fc.collections.WTKeyedMap workspacesToMasters = new wt.fc.collections.WTKeyedHashMap();
		for (java.util.Iterator i = documents.persistableIterator(); i.hasNext();) {
			wt.vc.Iterated document = (wt.vc.Iterated) i.next();
			EPMWorkspace workspace = document instanceof wt.vc.wip.Workable ? getAssociatedWorkspace((wt.vc.wip.Workable) document) : null;
			if (workspace != null) {
				wt.fc.ObjectReference ref = wt.fc.ObjectReference.newObjectReference(workspace);
				wt.fc.collections.WTSet masters = (wt.fc.collections.WTSet) workspacesToMasters.get(ref);
				if (masters == null) {
					workspacesToMasters.put(ref, masters = new wt.fc.collections.WTHashSet());
				}
				masters.add(document.getMaster());
			}
		}
		return workspacesToMasters;
	}

	/** The iterations of the baseline, by the key of their master. */
	static java.util.Map<Object, wt.vc.Iterated> baselineMasters(wt.vc.baseline.Baseline baseline) throws wt.util.WTException {
		java.util.Map<Object, wt.vc.Iterated> masters = new java.util.HashMap<Object, wt.vc.Iterated>();
		if (baseline == null || !wt.fc.PersistenceHelper.isPersistent(baseline))
			return masters;
		wt.fc.QueryResult members = wt.fc.PersistenceHelper.manager.navigate(baseline, wt.vc.baseline.BaselineMember.BASELINEABLE_ROLE,
				wt.vc.baseline.BaselineMember.class);
		while (members.hasMoreElements()) {
			Object member = members.nextElement();
			if (member instanceof wt.vc.Iterated)
				masters.put(((wt.vc.Iterated) member).getMasterReference().getKey(), (wt.vc.Iterated) member);
		}
		return masters;
	}

	/** The iterations in the baseline of the masters of the objects. */
	public static wt.fc.QueryResult findAnyIteration(wt.fc.QueryResult objects, wt.vc.baseline.Baseline baseline) throws wt.util.WTException {
		java.util.Map<Object, wt.vc.Iterated> masters = baselineMasters(baseline);
		java.util.Vector found = new java.util.Vector();
		while (objects.hasMoreElements()) {
			wt.vc.Iterated member = masters.get(((wt.vc.Iterated) objects.nextElement()).getMasterReference().getKey());
			if (member != null && !found.contains(member))
				found.add(member);
		}
		return new wt.fc.QueryResult(found);
	}

	/** The objects an iteration of whose master is in the baseline. */
	public static wt.fc.QueryResult isAnyIterationInBaseline(wt.fc.QueryResult objects, wt.vc.baseline.Baseline baseline) throws wt.util.WTException {
		java.util.Map<Object, wt.vc.Iterated> masters = baselineMasters(baseline);
		java.util.Vector found = new java.util.Vector();
		while (objects.hasMoreElements()) {
			Object object = objects.nextElement();
			if (masters.containsKey(((wt.vc.Iterated) object).getMasterReference().getKey()))
				found.add(object);
		}
		return new wt.fc.QueryResult(found);
	}

	/** The objects some version of whose master is in the baseline. */
	public static wt.fc.QueryResult isAnyVersionInBaseline(wt.fc.QueryResult objects, wt.vc.baseline.Baseline baseline) throws wt.util.WTException {
		return isAnyIterationInBaseline(objects, baseline);
	}

	/**
	 * After a check-in: no checked-in document may use or reference a master that the workspace holds
	 * only as a working copy (it would point at an iteration nobody else can see), unless that copy is a
	 * placeholder, which ghost resolution left behind (its users are marked as missing dependents).
	 */
	public static void checkDependencies(wt.fc.QueryResult checkedIn, EPMWorkspace workspace) throws wt.util.WTException {
		java.util.Map<Object, wt.vc.Iterated> masters = baselineMasters(workspace.getCheckpoint());
		wt.epm.util.EPMNonoverridableConflicts conflicts = new wt.epm.util.EPMNonoverridableConflicts(
				wt.epm.util.EPMNonoverridableConflicts.CheckinException.class);
		for (java.util.Iterator it = checkedIn.getObjectVectorIfc().getVector().iterator(); it.hasNext();) {
			Object doc = it.next();
			if (!(doc instanceof wt.epm.EPMDocument))
				continue;
			wt.fc.QueryResult used = wt.fc.PersistenceHelper.manager.navigate((wt.epm.EPMDocument) doc, "uses", wt.epm.structure.EPMMemberLink.class);
			used.append(wt.fc.PersistenceHelper.manager.navigate((wt.epm.EPMDocument) doc, "references", wt.epm.structure.EPMReferenceLink.class).getObjectVectorIfc());
			while (used.hasMoreElements()) {
				wt.vc.Iterated held = masters.get(wt.fc.PersistenceHelper.getObjectIdentifier((wt.fc.Persistable) used.nextElement()));
				if (held instanceof wt.vc.wip.Workable && wt.vc.wip.WorkInProgressHelper.isWorkingCopy((wt.vc.wip.Workable) held)
						&& !(held instanceof wt.epm.EPMDocument && ((wt.epm.EPMDocument) held).isPlaceHolder()))
					conflicts.addError(doc, new wt.util.WTMessage("wt.epm.util.EPMResource", "410",
							new Object[] { ((wt.epm.EPMDocument) doc).getCADName(), ((wt.epm.EPMDocument) held).getCADName() }));
			}
		}
		if (conflicts.isConflicts())
			conflicts.throwException();
	}

	/** The CAD documents describing the part or building it. */
	public static wt.fc.collections.WTCollection getAssociatedDocs(wt.part.WTPart part) throws wt.util.WTException {
		wt.fc.collections.WTCollection docs = new wt.fc.collections.WTHashSet();
		docs.addAll(wt.epm.util.EPMHelper.toVector(wt.fc.PersistenceHelper.manager.navigate(part, "describedBy", wt.epm.structure.EPMDescribeLink.class)));
		docs.addAll(wt.epm.util.EPMHelper.toVector(wt.fc.PersistenceHelper.manager.navigate(part, "buildSource", wt.epm.build.EPMBuildRule.class)));
		return docs;
	}

	/** The parts the CAD document describes or builds (for a working copy, those of its original). */
	public static wt.fc.QueryResult getAssociatedParts(wt.epm.EPMDocument doc) throws wt.util.WTException {
		wt.fc.collections.WTCollection docs = new wt.fc.collections.WTArrayList();
		docs.add(doc);
		return getAssociatedParts(docs);
	}

	/** The parts the CAD documents describe or build, each once. */
	public static wt.fc.QueryResult getAssociatedParts(wt.fc.collections.WTCollection docs) throws wt.util.WTException {
		java.util.Vector parts = new java.util.Vector();
		for (java.util.Iterator it = docs.persistableIterator(); it.hasNext();) {
			wt.fc.Persistable doc = (wt.fc.Persistable) it.next();
			if (doc instanceof wt.vc.wip.Workable && wt.vc.wip.WorkInProgressHelper.isWorkingCopy((wt.vc.wip.Workable) doc))
				doc = wt.vc.wip.WorkInProgressHelper.service.originalCopyOf((wt.vc.wip.Workable) doc);
			java.util.Vector linked = wt.epm.util.EPMHelper.toVector(wt.fc.PersistenceHelper.manager.navigate(doc, "describes", wt.epm.structure.EPMDescribeLink.class));
			linked.addAll(wt.epm.util.EPMHelper.toVector(wt.fc.PersistenceHelper.manager.navigate(doc, "buildTarget", wt.epm.build.EPMBuildRule.class)));
			for (Object part : linked)
				if (!parts.contains(part))
					parts.add(part);
		}
		return new wt.fc.QueryResult(parts);
	}

	/** The parts that the part config spec selects. */
	public static wt.fc.collections.WTList getFilteredAssociatedParts(wt.fc.QueryResult parts, wt.part.WTPartConfigSpec configSpec) throws wt.util.WTException {
		wt.fc.QueryResult selected = configSpec == null ? parts : configSpec.process(parts);
		return new wt.fc.collections.WTArrayList(wt.epm.util.EPMHelper.toVector(selected));
	}
}
