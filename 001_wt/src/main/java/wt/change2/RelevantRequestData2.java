package wt.change2;

import com.ptc.core.meta.type.mgmt.server.impl.association.AssociationConstrainable;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.IconProperties;
import com.ptc.windchill.annotations.metadata.SupportedAPI;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.io.IOException;
import java.io.ObjectInput;

import wt.type.TypeDefinitionInfo;
import wt.type.Typed;
import wt.util.WTException;
import wt.vc.VersionToObjectLink;

/**
 * The relationship between the Changeable2 object and its relevant
 * ChangeRequest2 object.
 *
 * @see RelatedProductData
 *
 */
@GenAsBinaryLink(
	superClass = VersionToObjectLink.class, 
	interfaces = { wt.change2.RelatedProductData.class,
		wt.change2.RelevantRequestData2Ifc.class, 
		wt.change2.ChangeLinkViewable.class,
		Typed.class,
		AssociationConstrainable.class,
		RelevantRequestData2TypeInterface.class },
	extendable = true,
	versions = 8717412865365278495L,
	roleA = @GeneratedRole(
		name = "theChangeRequest2",
		type = wt.change2.ChangeRequest2.class, 
		supportedAPI = SupportedAPI.PUBLIC),
	roleB = @GeneratedRole(
		name = "theChangeable2", 
		type = wt.change2.Changeable2.class, 
		supportedAPI = SupportedAPI.PUBLIC),
	tableProperties = @TableProperties(
		tableName = "RelevantRequestData2",
		compositeIndex3 = "roleBObjectRef.key.classname"),
	iconProperties = @IconProperties(
		standardIcon = "netmarkets/images/link_object.gif", 
		openIcon = "netmarkets/images/link_object.gif")
	)
public class RelevantRequestData2
extends wt.change2._RelevantRequestData2
{
	static final long serialVersionUID = 1L;
	
	/**
	 * The factory method for instances of this class.
	 *
	 * This factory method MUST be called by modules which extend this persistent class.
	 *
	 * @param changeable the side B object of this object.
	 * @param changeRequest2 the side A object of this object.
	 * @throws WTException if instance construction fails.
	 */
	public static RelevantRequestData2 newRelevantRequestData2(Changeable2 changeable, ChangeRequest2 changeRequest2) throws WTException
	{
		// The parameters arrive as side B then side A, but initialize takes role A first, so they
		// are swapped when passed on.
		RelevantRequestData2 instance = new RelevantRequestData2() ;
		// invoke the initialize method of this class (or of its superclass)
		// depending on what Foundation class this class extends.
		instance.initialize( changeRequest2, changeable ) ;
		return instance ;
	}

	// Reads the fields for the stream version named in this method, which matches the versions
	// value in the annotation, so the two must stay in step. The read order must match the write
	// order. Returning true tells the caller this version was handled.
	boolean readVersion8717412865365278495L(
			ObjectInput objectinput,
			long version, 
			boolean superLoaded) 
	throws IOException, ClassNotFoundException
    {
    	// Despite its name, this is true when the caller has not yet read the superclass state, so
    	// that state is read here first.
    	boolean superWasLoaded = !(superLoaded);
    	if(superWasLoaded)
    	{
    		super_readExternal_RelevantRequestData2 (objectinput);
    	}
    	
    	// Description is read after any superclass fields; it is the only field this class adds to
    	// the stream.
    	description = (java.lang.String) objectinput.readObject();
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
