package wt.change2;

import java.io.Externalizable;
import java.io.InvalidClassException;
import java.sql.SQLException;

import wt.fc.archive.Archiveable;
import wt.introspection.ClassInfo;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PDSObjectOutput;
import wt.ufid.Federatable;
import wt.ufid.FederatableInfo;
import wt.util.WTPropertyVetoException;

/**
 * Abstract base of FormalizedBy, linking a ChangeRequest2 as role A to a ChangeIssue as role B. It
 * adds federation info.
 */
public abstract class _FormalizedBy extends LegacyChangeLink implements FormalizedByIfc, Archiveable, Federatable, Externalizable {

    /**
     * Serial Version UID
     */
    static final long serialVersionUID = 1L;

    /**
     * The resource bundle for this class.
     **/
    final static String RESOURCE = "wt.change2.change2Resource";

    /**
     * Full class name of the concrete link class.
     **/
    final static String CLASSNAME = FormalizedBy.class.getName();

    public static final String CHANGE_REQUEST2_ROLE = "theChangeRequest2";

    public static final String CHANGE_ISSUE_ROLE = "theChangeIssue";

    public static final String CHANGE_REQUEST_IFC_ROLE = "theChangeRequestIfc";
    public static final String CHANGE_ISSUE_IFC_ROLE = "theChangeIssueIfc";

    /**
     * Federation information.
     **/
    FederatableInfo federatableInfo;

    /**
     *
     * Returns the theChangeRequest property.
     *
     * @return ChangeRequest2
     **/

    public ChangeRequest2 getChangeRequest2() {
        // Role A must hold a ChangeRequest2, or this cast throws ClassCastException.
        return (ChangeRequest2) getRoleAObject();

    }

    /**
     *
     * Sets the theChangeRequest property.
     *
     * @param theChangeRequest The theChangeRequest to set.
     **/

    public void setChangeRequest2(ChangeRequest2 theChangeRequest) {
        setRoleAObject(theChangeRequest);

    }

    /**
     *
     * Returns the theChangeIssue property.
     *
     * @return ChangeIssue
     **/

    public ChangeIssue getChangeIssue() {
        // Role B must hold a ChangeIssue, or this cast throws ClassCastException.
        return (ChangeIssue) getRoleBObject();

    }

    /**
     *
     * Sets the theChangeIssue property.
     *
     * @param theChangeIssue The theChangeIssue to set.
     **/

    public void setChangeIssue(ChangeIssue theChangeIssue) {
        setRoleBObject(theChangeIssue);

    }

    /**
     *
     * Returns the changeRequestIfc property.
     *
     * @return ChangeRequestIfc
     **/


    @Override
    public ChangeRequestIfc getChangeRequestIfc() {
        // Returns the same role A object as getChangeRequest2.
        return getChangeRequest2();
    }

/**
  *
  * Sets the theChangeRequest2 property.
  *
  * @param changeRequestIfc The theChangeRequest2 to set.
 * @exception wt.util.WTPropertyVetoException changeRequestIfc
  **/


    @Override
    public void setChangeRequestIfc(ChangeRequestIfc changeRequestIfc)
        throws wt.util.WTPropertyVetoException  {
        // Any ChangeRequestIfc that is not a ChangeRequest2 fails this cast. Null passes through
        // and clears role A.
        setChangeRequest2((ChangeRequest2) changeRequestIfc);
    }

    /**
     *
     * Returns the changeIssueIfc property.
     *
     * @return ChangeIssueIfc
     **/


    @Override
    public ChangeIssueIfc getChangeIssueIfc() {
        // Returns the same role B object as getChangeIssue.
        return getChangeIssue();
    }

/**
 *
 * Sets the theChangeIssue property.
 *
 * @param changeIssueIfc The theChangeIssue to set.
  * @exception wt.util.WTPropertyVetoException changeIssueIfc
 **/


    @Override
    public void setChangeIssueIfc(ChangeIssueIfc changeIssueIfc)
        throws wt.util.WTPropertyVetoException  {
        // Any ChangeIssueIfc that is not a ChangeIssue fails this cast. Null passes through and
        // clears role B.
        setChangeIssue((ChangeIssue) changeIssueIfc);
    }

    /**
     *
     * Returns the federatableInfo property.
     *
     * @return FederatableInfo
     **/

    @Override
    public FederatableInfo getFederatableInfo() {
        return this.federatableInfo;
    }

    /**
     *
     * Sets the federatableInfo property.
     *
     * @exception wt.util.WTPropertyVetoException federatableInfo
     **/
    public void setFederatableInfo(FederatableInfo federatableInfo)
            throws wt.util.WTPropertyVetoException {
        federatableInfoValidate(federatableInfo);
        this.federatableInfo = federatableInfo;
    }

    void federatableInfoValidate(FederatableInfo federatableInfo)
            throws wt.util.WTPropertyVetoException {
        // Null federation info is refused.
        if (federatableInfo == null) {
            throw new WTPropertyVetoException("wt.fc.fcResource",
                    "22",
                    new Object[]{
                        new PropertyDisplayName
                        (CLASSNAME, "federatableInfo")},
                    new java.beans.PropertyChangeEvent(this,
                    "federatableInfo", this.federatableInfo, federatableInfo));
        }
    }

    /**
     *
     * Returns the conceptualClassname property.
     *
     * @return String
     **/

    @Override
    public String getConceptualClassname() {
        // Always the FormalizedBy class name, also for instances of subclasses that do not
        // override this.
        return CLASSNAME;
    }

    /**
    *
    * Returns the Class that this class represents conceptually.
    *
    * @exception wt.introspection.WTIntrospectionException conceptual Class name
    * @see wt.introspection.WTIntrospector
    * @see wt.introspection.ClassInfo
    **/

    @Override
    public ClassInfo getClassInfo() throws WTIntrospectionException {
        return WTIntrospector.getClassInfo(getConceptualClassname());

    }

    /**
     *
     * Returns the type property.
     *
     * @return String
     **/

    @Override
    public String getType() {
        try {
            return getClassInfo().getDisplayName();
        } catch (wt.introspection.WTIntrospectionException e1) {
            // Falls back to the text after the last '.', so "wt.change2.FormalizedBy" gives
            // "FormalizedBy".
            return wt.util.WTStringUtilities.tail(this.getConceptualClassname(), '.');
        }
    }

    /**
     *
     * Externalization version UID.
     *
     **/
    public static final long EXTERNALIZATION_VERSION_UID = 5358233938281513072L;


    /**
     *
     * Writes this object to the specified stream using Java Object Serialization.
     *
     * @param output
     * @exception java.io.IOException output
     **/

    @Override
    public void writeExternal(java.io.ObjectOutput output)
        throws java.io.IOException {

        // Stream order: version UID, superclass state, then federatableInfo for non-PDS streams
        // only. readVersion5358233938281513072L must read in the same order.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);

        // federation info is not written to PDS streams
        if (!(output instanceof PDSObjectOutput)) {
            output.writeObject(federatableInfo);
        }
    }

    /**
     *
     * Invokes writeExternal(output) on the superclass.
     *
     * @param output
     * @exception IOException
     **/

    protected void super_writeExternal_FormalizedBy(java.io.ObjectOutput output)
        throws java.io.IOException {
        // Writes only the superclass state, without this class's version UID or federation info.
        super.writeExternal(output);
    }

    @Override
    public void readExternal(java.io.ObjectInput input)
        throws java.io.IOException, ClassNotFoundException {

        final long id = input.readLong();
        // Passing false for skipSuperFlag makes the version reader also read the superclass state.
        // The cast fails unless this is a FormalizedBy.
        readVersion((FormalizedBy) this, input, id, false, false);

 }


    /**
     *
     * Invokes readExternal(input) on the superclass.
     *
     **/
    protected void super_readExternal_FormalizedBy(java.io.ObjectInput input)
        throws java.io.IOException, ClassNotFoundException {
        super.readExternal(input);
    }

    /**
     *
     * Writes the known fields of this object to the persistent store.
     *
     * @param ifc - The store used by the persistence mechanism.
     * @exception SQLException, DatastoreException
     **/
    
    @Override
    public void writeExternal(wt.pds.PersistentStoreIfc ifc)
            throws wt.pom.DatastoreException, SQLException {

        // This class adds no columns of its own, so federation info is not stored by this method.
        super.writeExternal(ifc);
    }

    /**
     *
     * Reads the known fields of this object from the persistent store.
     *
     * @param ifc - The source used by the persistence mechanism.
     * @exception SQLException, DatastoreException
     **/
    @Override
    public void readExternal(wt.pds.PersistentRetrieveIfc ifc)
            throws wt.pom.DatastoreException, SQLException {

        super.readExternal(ifc);
    }

    /**
     * Reader for the current stream format. hasSuper true means the superclass state was already
     * read. It always returns true.
     */
    boolean readVersion5358233938281513072L(java.io.ObjectInput input, long readSerialVersionUID, boolean hasSuper)
        throws java.io.IOException, ClassNotFoundException {

        // read superclass state unless it was already read
        if (!hasSuper) {
            super.readExternal(input);
        }

        // federation info is not read from PDS streams
        if (!(input instanceof PDSObjectInput)) {
            federatableInfo = (FederatableInfo) input.readObject();
        }

        return true;
    }

    /**
    *
    * Reads this object from the stream using the Externalization mechanism.
    *
    * @param localThis the instance being read.
    * @param input the stream to read from.
    * @param id the externalization version id read from the stream.
    * @param skipSuper passed on to readOldVersion.
    * @param skipSuperFlag indicates if the superclass state was already read.
    * @return boolean result of the version specific read.
    * @exception IOException
    * @exception ClassNotFoundException
    */
    protected boolean
    readVersion(FormalizedBy localThis, java.io.ObjectInput input,
              long id, boolean skipSuper, boolean skipSuperFlag)
        throws java.io.IOException, ClassNotFoundException {

        // Only the current UID uses the current-format reader.
        if ( id == EXTERNALIZATION_VERSION_UID)
            return readVersion5358233938281513072L(
                input, id, skipSuperFlag);

        // readOldVersion below always throws InvalidClassException, so any other id ends the read
        // there.
        boolean superReadVersion = readOldVersion(
              input, id, skipSuper, skipSuperFlag);

        // if reading old version from pds
        if (input instanceof PDSObjectInput) {
          wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        }

        return superReadVersion;
    }

        protected boolean super_readVersion_FormalizedBy(_FormalizedBy localThis, java.io.ObjectInput input,
                long id, boolean skipSuper, boolean skipSuperFlag)
                throws java.io.IOException, ClassNotFoundException {

            // Reaches LegacyChangeLink's readVersion directly, bypassing this class's version
            // check.
            return super.readVersion(localThis, input, id, skipSuper, skipSuperFlag);
        }

    @Override
    boolean readOldVersion(java.io.ObjectInput instance, long serialVersionUID, boolean hasSuper, boolean superVersionRead) throws java.io.IOException, ClassNotFoundException {

        // The message carries both the stream's and the local UID.
        throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + serialVersionUID +
                " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }

}
