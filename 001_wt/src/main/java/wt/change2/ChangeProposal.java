package wt.change2;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;

/**
 * Abstract change analysis that proposes how a change is to be made. Number and name belong to its
 * ChangeProposalMaster.
 */
public abstract class ChangeProposal extends _ChangeProposal {
	static final long serialVersionUID = 1;

	// The layout of the earlier release is not kept here; such a stream is refused rather than
	// misread.
	boolean readVersion3488148344841070262L(ObjectInput input, long version, boolean skipSuper) throws IOException, ClassNotFoundException {
		throw new InvalidClassException(CLASSNAME, "Unsupported old stream classdesc externalizationVersionUID=" + version);
	}
}
