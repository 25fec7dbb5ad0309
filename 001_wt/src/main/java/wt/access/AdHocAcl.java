/*
 * Holds a principal reference as owner plus an AclEntrySet of entries, and carries both through
 * two persistence paths. Java externalization writes a version number followed by the entry set
 * and then the owner, and reading picks the layout from that number. The datastore path stores the
 * owner as an object column and the entry set as its string form, which is parsed back on read.
 * The factory methods construct an instance and then call the matching initialize, so new
 * instances start with an empty entry set. isOwner compares a principal with the owner reference
 * directly, then through membership of an owning group.
 */
package wt.access;

import java.io.Externalizable;
import java.io.InvalidClassException;
import java.sql.SQLException;

import wt.fc.ObjectMappable;
import wt.org.WTGroup;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.org.WTUser;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTException;

/**
 * Constitutes an ad hoc access control list (AdHocAcl).
 *
 * An AdHocAcl is an access control list owned by a
 * WTPrincipal.
 */

public class AdHocAcl
    implements ObjectMappable, Externalizable
{

    public static final String OWNER_REF = "ownerRef";
    private WTPrincipalReference ownerRef;

    public static final String ENTRY_SET = "entrySet";
    private AclEntrySet entrySet;

	private static final String RESOURCE = "wt.access.accessResource";
	
    private static final String CLASSNAME = AdHocAcl.class.getName();
	private static int ENTRY_SET_UPPER_LIMIT = -1;

    static final long serialVersionUID = 1;

    public static final long EXTERNALIZATION_VERSION_UID = 8583216978907429139L;
    
    protected static final long OLD_FORMAT_VERSION_UID = 2846251064149432858L;

    public AdHocAcl()
    {
        super();
    }

    /**
     * Uses the no-argument initialize, so the owner stays null until setOwnerRef is called; only
     * the entry set is filled.
     */
    public static AdHocAcl newAdHocAcl() throws WTException
    {
    	AdHocAcl theEntry = new AdHocAcl();
        theEntry.initialize();
    	return(theEntry);
    }


    protected void  initialize() throws WTException
    {
        this.setEntrySet(new AclEntrySet());
    }

    public static AdHocAcl newAdHocAcl( WTPrincipalReference ownerPrincipal)
	throws WTException
    {
		AdHocAcl theEntry = new AdHocAcl();
		theEntry.initialize(ownerPrincipal);
		return(theEntry);
    }
	
    protected void  initialize(WTPrincipalReference ownerPrincipal)
	throws WTException
    {
		this.setOwnerRef(ownerPrincipal);
        this.setEntrySet(new AclEntrySet());
    }

    public void writeExternal(java.io.ObjectOutput output)
	throws java.io.IOException
    {
      // The version goes first so readExternal can choose the layout before reading any object;
      // the entrySet-then-ownerRef order must match what readVersion and readOldVersion read back.
      output.writeLong(EXTERNALIZATION_VERSION_UID);
      output.writeObject(entrySet);
      output.writeObject(ownerRef);
    }

    public void readExternal(java.io.ObjectInput input)
        throws java.io.IOException, java.lang.ClassNotFoundException
    {

        long version = input.readLong();

        readVersion(this,input,version,false,false);
    }


    /**
     * Returns true when the stream was read; a version that neither branch recognises ends in an
     * InvalidClassException rather than a false result.
     */
    protected boolean readVersion(AdHocAcl thisObject, java.io.ObjectInput input, long version, boolean compatible, boolean inUpdateVersion)
       throws java.io.IOException, java.lang.ClassNotFoundException
    {
        boolean readSuccess = true;

        if(version == EXTERNALIZATION_VERSION_UID)
        {
          entrySet = (AclEntrySet)input.readObject();
          ownerRef = (WTPrincipalReference)input.readObject();
        }
        else
        {
            // Any version other than the current one is passed on, and only OLD_FORMAT_VERSION_UID
            // is accepted there.
            readSuccess = readOldVersion(input, version, compatible,inUpdateVersion);
        }
        return readSuccess;
    }

    private boolean readOldVersion(java.io.ObjectInput input, long version, boolean compatible, boolean inUpdateVersion)
       throws java.io.IOException, java.lang.ClassNotFoundException
    {
        boolean readSuccess = true;

        // The old format has the same two objects in the same order as the current one, so both
        // branches read identically.
        if(version == OLD_FORMAT_VERSION_UID)
        {
            entrySet = (AclEntrySet)input.readObject();
            ownerRef = (WTPrincipalReference)input.readObject();
        }
        else
        {

            // The message gives the stream's version beside the local current version, which helps
            // tell which side wrote the data.
            throw new InvalidClassException(CLASSNAME,
                "Local class not compatible: stream classdesc externalizationVersionUID="
                + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
        }

        return readSuccess;
    }


    public void writeExternal(PersistentStoreIfc storer)
	throws SQLException, DatastoreException
    {
		storer.writeObject(OWNER_REF, ownerRef, WTPrincipalReference.class, false );
		// A null entry set is stored as a null string instead of calling toString on it.
		storer.setString(ENTRY_SET, entrySet == null? null : entrySet.toString());
    }

    public void readExternal(PersistentRetrieveIfc retriever) throws SQLException, DatastoreException
    {
		ownerRef =  (WTPrincipalReference)retriever.readObject(OWNER_REF, ownerRef, WTPrincipalReference.class, false );
		// Reading always builds a new AclEntrySet from the column string, so a retrieved instance
		// never keeps the entry set it held before the read.
		entrySet = new AclEntrySet(retriever.getString(ENTRY_SET));
    }

    public  String getConceptualClassname()
    {
		return CLASSNAME;
    }

    public String toString()
    {
		// Returns only the class name; owner and entries are not shown.
		return  getConceptualClassname();
    }

    public wt.introspection.ClassInfo getClassInfo()
	throws wt.introspection.WTIntrospectionException
    {
        return wt.introspection.WTIntrospector.getClassInfo( getConceptualClassname() );
    }

    public  WTPrincipalReference getOwnerRef() { return ownerRef; }
    public  void setOwnerRef(WTPrincipalReference ownerRef) { this.ownerRef = ownerRef; }

    public  AclEntrySet getEntrySet() { return entrySet; }
    public  void setEntrySet(AclEntrySet entrySet) { this.entrySet = entrySet; }

    //----------------------------------------------------------------

  /**
   * Indicate whether a WTPrincipal is an owner of
   * this AdHocAcl.
   *
   * @param aPrincipal The principal to test for ownership
   * of this AdHocAcl.
   * @return Whether aPrincipal is the owner, or a user who is a member
   * of the owning group.
   * @exception WTException
   */
    public boolean isOwner(WTPrincipal aPrincipal)
	throws WTException
     {
     	// The principal is wrapped in a reference so it can be compared with the stored owner
     	// reference using equals.
     	WTPrincipalReference aRef = WTPrincipalReference.newWTPrincipalReference(aPrincipal);
     	WTPrincipalReference ownerRef = this.getOwnerRef() ;

     	if(aRef.equals(ownerRef)) {  return(true) ; }

     	// Group membership is checked only when the caller is a user; a group that belongs to the
     	// owning group is not counted as an owner, and a null owner skips the lookup.
     	if(aPrincipal instanceof WTUser && ownerRef != null)
     	{
      		WTPrincipal ownerRefPrincipal = ownerRef.getPrincipal();
      		if(ownerRefPrincipal instanceof WTGroup && ((WTGroup)ownerRefPrincipal).isMember(aPrincipal))  {   return(true) ;  }
     	}

    	return false ;
	}
}
