package wt.change2;

import com.ptc.core.meta.type.mgmt.server.impl.association.AssociationConstrainable;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.IconProperties;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.SupportedAPI;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.io.IOException;
import java.io.ObjectInput;
import java.util.Vector;

import wt.eff.EffGroup;
import wt.pds.PDSObjectInput;
import wt.type.TypeDefinitionInfo;
import wt.type.Typed;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.VersionToObjectLink;

/**
 * The ReportedAgainst relationship between Changeable2 objects
 * and ChangeIssue objects.
 *
 * This class cannot be sub-typed.  To add new metadata to this relationship,
 * you must create a new subtype of {@link wt.change2.RelatedProductData}.
 *
 * @see RelatedProductData
 */
@GenAsBinaryLink(
	superClass = VersionToObjectLink.class,
	interfaces = {wt.change2.RelatedProductData.class,
		wt.change2.ChangeLinkViewable.class,
		wt.change2.ReportedAgainstIfc.class,
		Typed.class,
		AssociationConstrainable.class,
		ReportedAgainstTypeInterface.class
	},
	versions = 608482817542747725L,
	roleA = @GeneratedRole(
		name = "theChangeIssue", 
		type = wt.change2.ChangeIssue.class, 
		supportedAPI = SupportedAPI.PUBLIC),
	roleB = @GeneratedRole(
		name = "theChangeable2", 
		type = wt.change2.Changeable2.class, 
		supportedAPI = SupportedAPI.PUBLIC),
	properties = {
		@GeneratedProperty(
			name = "approvedQuantity",
			type = double.class,
			initialValue = "0",
			constraints = @PropertyConstraints(required=true, lowerLimit = 0))
	},
	tableProperties = @TableProperties(
		tableName = "ReportedAgainst",
		compositeIndex3 = "roleBObjectRef.key.classname"),
	iconProperties = @IconProperties(
		standardIcon = "netmarkets/images/link_object.gif", 
		openIcon = "netmarkets/images/link_object.gif")
	)
public class ReportedAgainst 
extends wt.change2._ReportedAgainst
{
	static final long serialVersionUID = 1L;

	/**
	 * The factory method for instances of this class.
	 *
	 * This factory method MUST be called by modules which extend this persistent class.
	 *
	 * @param changeable the side B object of this object.
	 * @param changeIssue the side A object of this object.
	 * @throws WTException if instance construction fails.
	 */
	public static ReportedAgainst newReportedAgainst(Changeable2 changeable, ChangeIssue changeIssue) throws WTException
	{
		// The parameters arrive as side B then side A; initialize takes the ChangeIssue (role A)
		// first, so they are swapped here.
		ReportedAgainst instance = new ReportedAgainst() ;
		// invoke the initialize method of this class (or of its superclass)
		// depending on what Foundation class this class extends.
		instance.initialize( changeIssue, changeable ) ;
		return instance ;
	}

    // Keeps the given vector itself, not a copy, and points each element's target at this link.
    // Every element must be an EffGroup or a ClassCastException is thrown. A null vector is stored
    // and the loop is skipped.
    @Override
    public void setEffVector(Vector effgroup)
        throws WTPropertyVetoException
    {
        this.effVector = effgroup;
        for(int i = 0; this.effVector != null && i < this.effVector.size(); i++)
		{
			((EffGroup) this.effVector.elementAt(i)).setTarget(this);
		}
    }    

   	  // Reads in a fixed order: superclass state (only if the caller has not loaded it), then
   	  // approvedQuantity, then description, then possibly effVector. Any change here must match
   	  // the write side exactly.
   	  boolean readVersion608482817542747725L(
   		ObjectInput __in,
   		long piVersion,
   		boolean poBaseLoaded
   		) 
   	throws IOException, java.lang.ClassNotFoundException
   	{
   		if (!poBaseLoaded)
   			super_readExternal_ReportedAgainst(__in);
   		approvedQuantity = __in.readDouble();
   		description = (String)__in.readObject();
   		// effVector is read from the stream only when the input is not a PDSObjectInput; otherwise
   		// the field keeps whatever value it already had.
   		if (!(__in instanceof PDSObjectInput))
   		{
   			// Assigned directly, so the EffGroup targets are not set to this link here as
   			// setEffVector would do.
   			effVector = (Vector)__in.readObject();
   		}
   		return true;
   	}

	public TypeDefinitionInfo getTypeDefinitionInfo() {
		return null;
	}

	public Object getValue() {
		return null;
	}

	public void setValue(String IBAName, String value) {
		
	}

	public String getFlexTypeIdPath() {
		return null;
	}
    
}
