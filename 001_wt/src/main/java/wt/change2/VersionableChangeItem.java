package wt.change2;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;

import wt.enterprise.RevisionControlled;
import wt.fc.ObjectReference;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.IterationInfo;
import wt.vc.Mastered;
import wt.vc.VersionControlHelper;
import wt.vc.VersionIdentifier;
import wt.vc.VersionInfo;

/**
 * Common base of the versioned change items (issues, requests, orders, activities, analyses and
 * reviews). Number and name belong to the master; subclasses that know their master's type read
 * them from it directly.
 */
public abstract class VersionableChangeItem extends _VersionableChangeItem {
	static final long serialVersionUID = 1;

	/**
	 * A new item starts a version of its own and gets a new master of its own: the master class is named after the item's class
	 * with "Master" appended (WTChangeIssue, WTChangeIssueMaster), as the export handlers name it.
	 * Factories that are given a master replace this one.
	 */
	protected void initialize() throws WTException {
		super.initialize();
		try {
			// A new item is the first version, and the first and so the latest iteration of it.
			if (getIterationInfo() == null) {
				IterationInfo iteration = IterationInfo.newIterationInfo();
				iteration.setBranchId(RevisionControlled.newBranchId());
				iteration.setLatest(true);
				setIterationInfo(iteration);
			}
			if (getVersionInfo() == null) {
				setVersionInfo(VersionInfo.newVersionInfo(VersionIdentifier.newVersionIdentifier(VersionControlHelper.getSeries(getClass(), null))));
			}
		} catch (WTPropertyVetoException e) {
			throw new WTException(e);
		}
		if (getMasterReference() != null) {
			return;
		}
		try {
			Mastered master = (Mastered) Class.forName(getClass().getName() + "Master").getDeclaredConstructor().newInstance();
			setMasterReference(ObjectReference.newObjectReference(master));
		} catch (ClassNotFoundException cnfe) {
			// Items without a master class of that name get their master from the caller.
		} catch (ReflectiveOperationException | WTPropertyVetoException e) {
			throw new WTException(e);
		}
	}

	/** The name kept on the master, or null while there is no master. */
	public String getName() {
		return fromMaster("getName");
	}

	/** The number kept on the master, or null while there is no master. */
	public String getNumber() {
		return fromMaster("getNumber");
	}

	// Each kind of change item has its own master class; all of them carry number and name.
	private String fromMaster(String getter) {
		Mastered master = getMaster();
		if (master == null) {
			return null;
		}
		try {
			return (String) master.getClass().getMethod(getter).invoke(master);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	// The layouts of releases before the current one are not kept here; a stream written in one of
	// them is refused rather than misread.
	boolean readVersion_5200584498479454779L(ObjectInput input, long serialID, boolean skipSuper) throws IOException, ClassNotFoundException {
		return refuseOldVersion(serialID);
	}

	boolean readVersion_6579216553448662416L(ObjectInput input, long serialID, boolean skipSuper) throws IOException, ClassNotFoundException {
		return refuseOldVersion(serialID);
	}

	boolean readVersion8533197056388344323L(ObjectInput input, long serialID, boolean skipSuper) throws IOException, ClassNotFoundException {
		return refuseOldVersion(serialID);
	}

	boolean readVersion5569114735776595409L(ObjectInput input, long serialID, boolean skipSuper) throws IOException, ClassNotFoundException {
		return refuseOldVersion(serialID);
	}

	boolean readVersion7169522110854301063L(ObjectInput input, long serialID, boolean skipSuper) throws IOException, ClassNotFoundException {
		return refuseOldVersion(serialID);
	}

	private boolean refuseOldVersion(long serialID) throws InvalidClassException {
		throw new InvalidClassException(CLASSNAME, "Unsupported old stream classdesc externalizationVersionUID=" + serialID);
	}
}
