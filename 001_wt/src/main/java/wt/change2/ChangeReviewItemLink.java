/*
 * Links a ChangeReview as role A to a Changeable2 as role B, as a typed link that can carry a
 * description. Of the two factories, one creates the link empty and one sets both ends; each
 * constructs the link and calls initialize before returning it.
 */
package wt.change2;

import com.ptc.core.meta.type.mgmt.server.impl.association.AssociationConstrainable;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;

import wt.type.TypeDefinitionInfo;
import wt.type.Typed;
import wt.util.WTException;
import wt.vc.VersionToObjectLink;

/**
 * Only an upper limit of 500 characters is set on description; no lower limit or required flag is
 * given.
 */
@GenAsBinaryLink(
	    superClass = VersionToObjectLink.class,
	    interfaces = { ChangeReviewItemLinkIfc.class,
        RelatedProductData.class,
        ChangeLinkViewable.class,
        AssociationConstrainable.class,
        Typed.class },
			properties = @GeneratedProperty(
			name = "description",
			type = java.lang.String.class,
			javaDoc = "A reason for the association.",
			constraints = @PropertyConstraints(
			upperLimit = 500)),
	    roleA = @GeneratedRole(
			name = "theChangeReview",
			type = ChangeReview.class),
	roleB = @GeneratedRole(
			name = "theChangeable2",
			type = Changeable2.class)
)
public class ChangeReviewItemLink extends _ChangeReviewItemLink {

	static final long serialVersionUID = 1;

  public TypeDefinitionInfo getTypeDefinitionInfo() {
    return null;
  }

  public Object getValue() {
    return null;
  }

  public void setValue(String s, String s2) {

  }

  public String getFlexTypeIdPath() {
    return null;
  }
/** 
	 * Construct an instance of ChangeReviewItemLink.
	 *
	 **/ 
	public static ChangeReviewItemLink newChangeReviewItemLink()
			throws WTException {
		// Calls the initialize that takes no arguments, so this factory sets neither role.
		ChangeReviewItemLink changereviewitemlink = new ChangeReviewItemLink();
		changereviewitemlink.initialize();
		return changereviewitemlink;
	}

	/**
	 * Construct an instance of ChangeReviewItemLink.
	 *
	 * @param theChangeable2 A value for role B of type Changeable2.
	 * @param theChangeReview A value for role A of type ChangeReview.
	 **/ 
	public static ChangeReviewItemLink newChangeReviewItemLink(Changeable2 theChangeable2, ChangeReview theChangeReview)
			throws WTException {
		ChangeReviewItemLink changereviewitemlink = new ChangeReviewItemLink();
		// The arguments arrive as (Changeable2, ChangeReview), but initialize takes role A first,
		// so they are passed in swapped order. Keep this order when editing, or each role would
		// receive the wrong type.
		changereviewitemlink.initialize(theChangeReview, theChangeable2);
		return changereviewitemlink;
	}
}
