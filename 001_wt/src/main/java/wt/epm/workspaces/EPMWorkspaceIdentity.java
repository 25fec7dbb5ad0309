/*
 * Identification object for an EPMWorkspace, holding the workspace name and the owning principal's
 * reference. The maximum stored name length is read once from the introspected EPMWorkspace name
 * property. setName rejects longer names with a property veto, while the factory path assigns the
 * fields directly. getIdentity renders the name and the principal id as one string, setToObject
 * hands this identity to a workspace, and the version reader restores both fields from a stream.
 */
package wt.epm.workspaces;

import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.SupportedAPI;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;

import wt.fc.IdentificationObject;
import wt.fc.Identified;
import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceHelper;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.org.WTPrincipalReference;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

@GenAsUnPersistable(
  superClass=IdentificationObject.class,
  interfaces={Externalizable.class},
  versions={496302928371940222L},
  properties={
    @GeneratedProperty(
      name="name",
      type=String.class,
      supportedAPI=SupportedAPI.PRIVATE
    ),
    @GeneratedProperty(
      name="principal",
      type=WTPrincipalReference.class,
      supportedAPI=SupportedAPI.PRIVATE
    )
  }
)
public class EPMWorkspaceIdentity extends _EPMWorkspaceIdentity {
    static final long serialVersionUID = 1;

   	/**
	 * property used to store name of EPMWorkspace
	 */
	public static final String NAME = "name";

	// -1 means the limit has not been read yet; the static block replaces it with the introspected
	// UpperLimit or, if introspection throws, with 200.
	private static int NAME_UPPER_LIMIT = -1;
	static {
	if (NAME_UPPER_LIMIT < 1) {
        try {
            NAME_UPPER_LIMIT = ((Integer)WTIntrospector.getClassInfo(EPMWorkspace.class.getName()).getPropertyDescriptor(NAME).getValue("UpperLimit")).intValue();
        }
        catch(WTIntrospectionException wtIntrospectionException) {
            NAME_UPPER_LIMIT = 200;
        }
	}
	}

	public void setName(String name)
			throws WTPropertyVetoException {
		String old=this.name;
		// A null name passes without a check; a non-null name whose stored length exceeds
		// NAME_UPPER_LIMIT throws before the field changes, carrying the property display name,
		// the limit and a change event from the old value to the new one.
		if (name != null && ! PersistenceHelper.checkStoredLength(name, NAME_UPPER_LIMIT))
			throw new WTPropertyVetoException("wt.fc.fcResource",
					"20",
					new Object[] { new PropertyDisplayName(EPMWorkspace.class.getName(), NAME), String.valueOf(NAME_UPPER_LIMIT) },
					new PropertyChangeEvent(this, NAME, old, name));
		this.name = name;
	}



	/**
	* not intended to be called externally
	**/
	protected String getKeyClassName() {
		return "wt.epm.workspaces.EPMWorkspaceKey";
	}

	public static EPMWorkspaceIdentity newEPMWorkspaceIdentity(String name, WTPrincipalReference principalReference)
			throws WTException {
		EPMWorkspaceIdentity obj = new EPMWorkspaceIdentity();
		// initialize assigns the fields directly, so a name set through this factory skips the
		// length check that setName applies.
		obj.initialize(name, principalReference);
		return obj;
	}


	protected void initialize(String name, WTPrincipalReference principalReference) throws WTException {
		this.name = name;
		this.principal = principalReference;
	}

	/**
	 * returns workspace identity as the workspace name and the string value
	 * of the principal's object identifier, joined by " - ".
	 **/
	public String getIdentity() {
		// For the name Design and a principal whose object identifier string value is S, this
		// returns "Design - S"; a null principal reference makes it throw NullPointerException.
		return getName() + " - " + ((ObjectIdentifier)getPrincipal().getKey()).getStringValue();
	}



	// Casts to EPMWorkspace, so passing any other Identified throws a ClassCastException.
	protected void setToObject(Identified object) throws WTException {
		((EPMWorkspace)object).setIdentificationObject(this);
	}





	/**
  	* Reads the data of version 496302928371940222L of this class,
  	* preceded by the super class data unless <code>thinOnly</code> is set.
  	**/
	boolean readVersion496302928371940222L(ObjectInput input, long a, boolean thinOnly) throws IOException, ClassNotFoundException {
    		boolean needReconstitute = true;
    		// Reads in a fixed order: superclass data first unless thinOnly is set, then the name,
    		// then the principal.
    		if (!thinOnly) super_readExternal_EPMWorkspaceIdentity(input);
    		name = (String)input.readObject();
    		principal = (WTPrincipalReference)input.readObject();
     	return needReconstitute;
   }



}
