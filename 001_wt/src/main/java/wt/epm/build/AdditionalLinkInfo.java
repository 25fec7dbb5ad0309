package wt.epm.build;

import java.util.ArrayList;

import wt.part.Quantity;
import wt.part.WTPartMaster;
import wt.util.WTPropertyVetoException;

/**
 * A usage link to build besides the CAD structure: the child part master, the quantity and the
 * reference designators.
 */
public class AdditionalLinkInfo {

	private WTPartMaster childMaster;

	private Quantity quantity;

	private ArrayList referenceDesignator = new ArrayList();

	public AdditionalLinkInfo(WTPartMaster childMaster, Quantity quantity) {
		this.childMaster = childMaster;
		this.quantity = quantity;
	}

	public WTPartMaster getChildMaster() {
		return childMaster;
	}

	public Quantity getQuantity() {
		return quantity;
	}

	public ArrayList getReferenceDesignator() {
		return referenceDesignator;
	}

	public void setReferenceDesignator(ArrayList referenceDesignator) throws WTPropertyVetoException {
		this.referenceDesignator = referenceDesignator;
	}
}
