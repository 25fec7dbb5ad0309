/*
 * Links two FlexibleChangeItem objects as parent (role A) and child (role B), and carries a
 * ChangeReferenceLinkTypeInfo value alongside them. The link serializes in two ways. On Java
 * object streams, writeExternal writes the version number, then the superclass state, then the
 * type info; readVersion checks the number before reading the rest in that same order. The
 * PersistentStoreIfc pair stores the superclass state plus the type info under the name
 * typeInfoChangeReferenceLink. A stream with a different version number is rejected by
 * readOldVersion.
 */
package wt.change2;

import java.io.Externalizable;
import java.io.InvalidClassException;

import wt.fc.EvolvableHelper;

public abstract class _ChangeReferenceLink extends wt.change2.FlexibleChangeLink implements wt.change2.ChangeReferenceLinkTypeInterface, Externalizable {
    static final long serialVersionUID = 1;

	static final String RESOURCE = "wt.change2.change2Resource";
	static final String CLASSNAME = wt.change2.ChangeReferenceLink.class.getName();
	
	/**
	 * Returns the value of roleA.
	 * @return the value of roleA.
	 **/
	public FlexibleChangeItem getParent() {
		// Casts the role A object, so a link whose role A holds something other than a
		// FlexibleChangeItem throws ClassCastException here.
		return (FlexibleChangeItem) getRoleAObject();
	}
	
	/**
	 * Sets the value of roleA.
	 * @param parent roleA object.
	 **/
	public void setParent(FlexibleChangeItem parent) {
		setRoleAObject(parent);
	}
	
	/**
	 * Returns the value of roleB.
	 * @return the value of roleB.
	 **/
	public FlexibleChangeItem getChild() {
		// Same cast as getParent, applied to role B.
		return (FlexibleChangeItem) getRoleBObject();
	}
	
	/**
	 * Sets the value of roleB.
	 * @param child roleB object.
	 **/
	public void setChild(FlexibleChangeItem child) {
		setRoleBObject(child);
	}
	
/**
 * Starts as a fresh instance for every link, so the getter returns non-null until a caller sets
 * null.
 */
wt.change2.ChangeReferenceLinkTypeInfo typeInfoChangeReferenceLink = new wt.change2.ChangeReferenceLinkTypeInfo();
	
	/**
	 * Returns the type info of this link.
	 * @return the type info of this link.
	 **/
	public wt.change2.ChangeReferenceLinkTypeInfo getTypeInfoChangeReferenceLink() {
	   return typeInfoChangeReferenceLink;
	}
	
	/**
	 * Sets the type info of this link.
	 * @param value the new type info.
	 **/
	public void setTypeInfoChangeReferenceLink(wt.change2.ChangeReferenceLinkTypeInfo value) { 
	    this.typeInfoChangeReferenceLink = value; 
	}
    
    public String getConceptualClassname() {
        return CLASSNAME;
    }
    
    public wt.introspection.ClassInfo getClassInfo() throws wt.introspection.WTIntrospectionException {
        return wt.introspection.WTIntrospector.getClassInfo(getConceptualClassname());
    }
    
    /**
     * Prefers the introspected display name; if introspection fails, it falls back to the tail of
     * the class name taken at '.'.
     */
    public String getType() {
        try {
            return getClassInfo().getDisplayName();
        } catch (wt.introspection.WTIntrospectionException e) {
            return wt.util.WTStringUtilities.tail(getConceptualClassname(),'.');
        }
    }
    
	public static final long EXTERNALIZATION_VERSION_UID = -5367888460753210853L;
    
	/**
	 * The write order here (version, superclass state, type info) must match readVersion's read
	 * order, or the stream reads misalign.
	 */
	public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		super.writeExternal(output);
		output.writeObject(typeInfoChangeReferenceLink);
	}
	    
	  /**
	   * Lets a subclass reach FlexibleChangeLink's writeExternal directly, skipping the
	   * version-tagged write in this class.
	   */
	  protected void super_writeExternal_ChangeReferenceLink(java.io.ObjectOutput output) throws java.io.IOException {
        super.writeExternal(output);
    }
    
	public void readExternal(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
		long publicVersionUID = input.readLong();
		readVersion((ChangeReferenceLink) this, input, publicVersionUID, false, false);
	}
	 
  	protected void super_readExternal_ChangeReferenceLink(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
        super.readExternal(input);
    }
    
    public void writeExternal(wt.pds.PersistentStoreIfc output) throws java.sql.SQLException, wt.pom.DatastoreException {
        super.writeExternal(output);
        // Uses the same attribute name as TYPE_INFO_CHANGE_REFERENCE_LINK, which readExternal
        // below must also use to find the value.
        output.writeObject("typeInfoChangeReferenceLink",typeInfoChangeReferenceLink,wt.change2.ChangeReferenceLinkTypeInfo.class,true);
    }
    
    public void readExternal(wt.pds.PersistentRetrieveIfc input) throws java.sql.SQLException, wt.pom.DatastoreException {
        super.readExternal(input);
        typeInfoChangeReferenceLink = (wt.change2.ChangeReferenceLinkTypeInfo) input.readObject("typeInfoChangeReferenceLink",
            typeInfoChangeReferenceLink,wt.change2.ChangeReferenceLinkTypeInfo.class, true);
    }
    
    boolean readVersion_5367888460753210853L(java.io.ObjectInput input, long publicVersionUID, boolean readTransients)
         throws java.io.IOException, ClassNotFoundException 
    {
        // When readTransients is true the superclass state is not read. readExternal always passes
        // false, so a normal read consumes the superclass state before the type info.
        if(!readTransients) {super.readExternal(input);}
        typeInfoChangeReferenceLink=(wt.change2.ChangeReferenceLinkTypeInfo) input.readObject();
        return true;
    }
    
    protected boolean readVersion(ChangeReferenceLink pInstance, java.io.ObjectInput input, long publicVersionUID, boolean skipSuper, boolean readTransients)
         throws java.io.IOException, ClassNotFoundException 
    {
        boolean result = true;
        if (publicVersionUID == EXTERNALIZATION_VERSION_UID) {
            result = readVersion_5367888460753210853L(input, publicVersionUID, readTransients);
        } else {
            // If readOldVersion returns rather than throwing, a PDSObjectInput read flags the blob
            // for rewrite in the current layout.
            result = readOldVersion(input, publicVersionUID, skipSuper, readTransients);
            // an old-version blobbed object is asked to be rewritten
            if (input instanceof wt.pds.PDSObjectInput) {
                EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            }
        }
        return result;
    }
	
	/**
	 * Exposes the superclass readVersion to subclasses, passing every argument through unchanged.
	 */
	protected boolean super_readVersion_ChangeReferenceLink(_ChangeReferenceLink pInstance, java.io.ObjectInput input, long publicVersionUID, boolean skipSuper, boolean readTransients)
         throws java.io.IOException, ClassNotFoundException 
    {
        return super.readVersion(pInstance, input, publicVersionUID, skipSuper, readTransients);
    }
	
	boolean readOldVersion(java.io.ObjectInput input, long publicVersionUID, boolean skipSuper, boolean readTransients)
        throws java.io.IOException, ClassNotFoundException {
        throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + publicVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }

}
