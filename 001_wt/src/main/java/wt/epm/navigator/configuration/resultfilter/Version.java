/*
 * Represents the version key of an iterated object: its master identifier, its version identifier,
 * an optional one-off identifier and, for view-manageable objects, a View. equals and hashCode let
 * sort use it as a HashMap key when it puts iterateds into buckets by version. greaterThan orders
 * two versions of the same master for Iteration. An identifier whose value is null is stored as
 * null, and equals and greaterThan treat it as missing.
 */
package wt.epm.navigator.configuration.resultfilter;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import wt.epm.util.log.EPMLogHelper;
import wt.fc.ObjectIdentifier;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.OneOffVersionIdentifier;
import wt.vc.OneOffVersioned;
import wt.vc.VersionIdentifier;
import wt.vc.Versioned;
import wt.vc.views.ViewManageable;

class Version {
	
	/**
	 * Taken from getMasterReference().getKey(); the cast requires that key to be an
	 * ObjectIdentifier.
	 */
	private ObjectIdentifier masterID;
	private VersionIdentifier versionID;
	/**
	 * Null unless the object is OneOffVersioned with a non-null one-off value; isOneOff tests
	 * exactly this.
	 */
	private OneOffVersionIdentifier oneOffVersionID;
	/**
	 * Stays null for objects that are not ViewManageable; hasView tests this.
	 */
	private View view = null;
	
	public Version(Iterated iterated) {
		masterID = (ObjectIdentifier) iterated.getMasterReference().getKey();
		versionID = getVersionID(iterated);
		oneOffVersionID = getOneOffVersionID(iterated);
		
		// view included only for view manageable objects
		if (iterated instanceof ViewManageable) {
			this.view = new View((ViewManageable) iterated);
		}
	}
	
	public boolean isOneOff() {
		return oneOffVersionID != null;
	}
	
	public boolean hasView() {
		return view != null;
	}
	
	@SuppressWarnings("deprecation")
	public boolean sameView(Version other) {
		// Two viewless versions match. If only the other side has a view the result is false, and
		// if only this side has one, View.equals against null also gives false.
		if (this.hasView() || other.hasView()) {
		    if (this.hasView()) {
    		    return this.view.equals(other.view);
		    } else {
		        return false;
		    }
		} else {
			return true;
		}
	}	
	
	/**
	 * Returns false if the masters differ or either version identifier is missing.
	 * @throws WTException */
	public boolean greaterThan(Version other) throws WTException {
		if (!masterID.equals(other.masterID)) {
			return false; // don't know how
		}
		
		if (null == versionID || null == other.versionID) {
			return false; // don't know how
		}
		
		// Different version series decide at once, whatever the views or one-offs.
		if (!versionID.getSeries().equals(other.versionID.getSeries())) {
			return versionID.getSeries().greaterThan(other.versionID.getSeries());
		} else if (this.sameView(other)) {
			// With the same series and view, a plain version beats its one-offs and two one-offs
			// compare by one-off series. Example: A versus A.001 gives true, A.001 versus A gives
			// false, A versus A gives false.
			if (!other.isOneOff()) {
				return false; // same version and other is not a one-off, so this is not greater
			} else if (!this.isOneOff()) {
				return true; // same version but other OneOff is lower than direct (this), e.g. "A" > "A.001"
			} else {
				return oneOffVersionID.getSeries().greaterThan(other.oneOffVersionID.getSeries());
			}
		} else if (this.hasView()) {
			// With the same series but different views, the View ordering decides: sort id first,
			// then the variations.
			return this.view.greaterThan(other.view);
		} else if (!this.hasView() && other.hasView()) {
			// A version without a view never beats one that has a view.
			return false;
		} else {
			return versionID.getSeries().greaterThan(other.versionID.getSeries());
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Version) {
			Version other = (Version) obj;

			if (masterID.equals(other.masterID)) {
				// Two versions of the same master that both lack a version identifier are equal,
				// whatever their views or one-offs.
				if (null == versionID && null == other.versionID) {
					return true; // neither has a version identifier
				} else if (versionID != null && other.versionID != null) {
					if (versionID.getValue().equals(other.versionID.getValue())) {
						if (this.sameView(other)) {
							// When exactly one side is a one-off, control falls through to false.
							if (!(this.isOneOff() || other.isOneOff())) {
								return true;
							} else if (this.isOneOff() && other.isOneOff()) {
								return oneOffVersionID.getValue().equals(other.oneOffVersionID.getValue());
							}
						}
					}
				}
			}
		}
		
		return false;
	}
	
	@Override
	public int hashCode() {
		// Combines master, version value and one-off value with a multiplier of 37. The view is
		// left out, so versions that differ only by view share a hash and equals tells them apart.
		int code = masterID.hashCode();
		
		if (versionID != null) {
			code = code * 37 + versionID.getValue().hashCode();
		}
		
		if (oneOffVersionID != null) {
			code = code * 37 + oneOffVersionID.getValue().hashCode();
		}
		
		return code;
	}
	
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		
		// Example output: the version value, then "-" and the one-off value, then the view text
		// and the master text; with no identifiers it starts with "(Iterated)".
		if (versionID != null) {
			buf.append(versionID.getValue());
			
			if (oneOffVersionID != null) {
				buf.append('-').append(oneOffVersionID.getValue());
			}
		} else {
			if (oneOffVersionID != null) {
				buf.append("??-").append(oneOffVersionID.getValue());
			} else {
				buf.append("(Iterated)");
			}
		}
		
		if (hasView()) {
			buf.append(' ').append(view);
		}
		
		buf.append(' ');
		buf.append(EPMLogHelper.toString(masterID));
		
		return buf.toString();
	}
	

	private static VersionIdentifier getVersionID(Iterated master) {
		if (master instanceof Versioned) {
			Versioned versioned = (Versioned) master;
			VersionIdentifier vid = versioned.getVersionIdentifier();
			
			// An identifier whose value is null counts as absent, so equals and greaterThan treat
			// the object as unversioned.
			return null == vid.getValue() ? null : vid;
		} else {
			return null;
		}
	}
	
	private static OneOffVersionIdentifier getOneOffVersionID(Iterated master) {
		if (master instanceof OneOffVersioned) {
			OneOffVersioned oneOffVersioned = (OneOffVersioned) master;
			OneOffVersionIdentifier oid = oneOffVersioned.getOneOffVersionIdentifier();
			
			return null == oid.getValue() ? null : oid;
		} else {
			return null;
		}
	}
	
	/**
	 * Each iterated goes into the set for its Version key, so every set in the returned map is
	 * non-empty.
	 */
	public static Map<Version, Set<Iterated>> sort(Collection<Iterated> iterateds) {
		Map<Version, Set<Iterated>> iteratedsByVersion = new HashMap<Version, Set<Iterated>>();
		
		for (Iterated obj : iterateds) {
			Version versionKey = new Version(obj);
			Set<Iterated> group = iteratedsByVersion.get(versionKey);
			
			if (null == group) {
				group = new HashSet<Iterated>();
				iteratedsByVersion.put(versionKey, group);
			}
			
			group.add(obj);
		}
		
		return iteratedsByVersion;
	}
}
