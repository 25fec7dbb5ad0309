/*
 * Captures where a view-manageable object sits among views: the view's identifier, sort id and
 * name, plus the object's two variation values. Version uses it for equality and ordering. equals
 * compares the view identifier and both variations. greaterThan orders by sort id first, then by
 * the first variation, then by the second, and ranks a present variation above a missing one.
 */
package wt.epm.navigator.configuration.resultfilter;

import wt.epm.util.log.EPMLogHelper;
import wt.fc.EnumeratedType;
import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceHelper;
import wt.vc.views.ViewHelper;
import wt.vc.views.ViewManageable;

class View {

	private ObjectIdentifier viewId = null;
	/**
	 * Stays -1 when ViewHelper returns no view.
	 */
	private int sortId = -1;
	private EnumeratedType variation1;
	private EnumeratedType variation2;
	private String viewName;
	
	@SuppressWarnings("deprecation")
	public View(ViewManageable manageable) {
		wt.vc.views.View view = ViewHelper.getView(manageable);

		this.viewId = PersistenceHelper.getObjectIdentifier(view);
		
		if (view != null) {
    		this.sortId = view.getSortId();
    		this.viewName = view.getName();
		}
		
		this.variation1 = manageable.getVariation1();
		this.variation2 = manageable.getVariation2();
	}
	
	private static boolean equals(EnumeratedType object1, EnumeratedType object2) {
		if (object1 == null && object2 == null) {
			return true;
		} else if (object1 != null && object2 != null) {
			// Equality is tested through compareTo, not equals.
			return object1.compareTo(object2) == 0;
		} else {
			return false;
		}
	}

	/**
	 * A present variation ranks above a missing one, and two missing variations are not greater.
	 */
	private static boolean greaterThan(EnumeratedType object1, EnumeratedType object2) {
		if (object1 != null && object2 != null) {
			return object1.compareTo(object2) > 0;
		} else if (object1 != null) {
			return true;
		} else {
			return false;
		}
	}
	
	private static boolean equals(ObjectIdentifier id1, ObjectIdentifier id2) {
		if (null == id1 && null == id2) {
			return true;
		} else if (id1 != null && id2 != null) {
			return id1.equals(id2);
		} else {
			return false;
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof View) {
			View other = (View) obj;

			// Sort id and name play no part; views match on identifier and both variations.
			return equals(this.viewId, other.viewId)
							&& equals(this.variation1, other.variation1)
							&& equals(this.variation2, other.variation2);
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		int aHash = 0;
		
		if (viewId != null) {
			aHash = viewId.hashCode();
		}
		
		if (variation1 != null) {
			aHash = aHash * 37 + variation1.hashCode();
		}
		
		if (variation2 != null) {
			aHash = aHash * 37 + variation2.hashCode();
		}
		
		return aHash;
	}
	
	/**
	 * Null counts as lower. Example: with equal sort ids and equal variation1, variation2 X versus
	 * null gives true, and sort id 2 versus 1 gives true whatever the variations.
	 */
	public boolean greaterThan(View other) {
		if (null == other) {
			return true;
		} else if (this.equals(other)) {
			return false;
		} else if (this.sortId == other.sortId) {
			if (equals(this.variation1, other.variation1)) {
				return greaterThan(this.variation2, other.variation2);
			} else {
				return greaterThan(this.variation1, other.variation1);
			}
		} else {
			return this.sortId > other.sortId;
		}
	}
	
	@Override
	public String toString() {
		StringBuffer aSB = new StringBuffer();
		
		// The name, variations and sort id are printed this way only when a view identifier
		// exists; otherwise only the variations are listed.
		if (viewId != null) {
			aSB.append(viewName);
			
			if (variation1 != null) {
				aSB.append(", ").append(variation1);
			}
			
			if (variation2 != null) {
				aSB.append(", ").append(variation2);
			}
			
			aSB.append(" (sort id=").append(sortId).append(')');
			
			aSB.append(" (").append(EPMLogHelper.toString(viewId)).append(')');
		} else {
			if (variation1 == null && variation2 == null) {
				aSB.append("(no view)");
			} else {
				aSB.append("(view=???");
				
				if (variation1 != null) {
					aSB.append(", v1=" + variation1);
				}
				
				if (variation2 != null) {
					aSB.append(", v2=" + variation2);
				}
				
				aSB.append(")");
			}
		}
		
		return aSB.toString();
	}
}
