package wt.change2;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.InvalidClassException;
import java.sql.SQLException;

import wt.fc.PersistenceHelper;
import wt.fc.archive.Archiveable;
import wt.iba.value.AttributeContainer;
import wt.introspection.ClassInfo;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PDSObjectOutput;
import wt.type.TypeDefinitionReference;
import wt.type.Typed;
import wt.ufid.Federatable;
import wt.ufid.FederatableInfo;
import wt.util.WTPropertyVetoException;
import wt.vc.VersionToVersionLink;

/**
 * Abstract base of FlexibleChangeLink, linking two FlexibleChangeItem versions with the parent as
 * role A and the child as role B. It adds a description, a type definition, value attributes and
 * federation info to the link.
 */
public abstract class _FlexibleChangeLink extends VersionToVersionLink implements Typed, Federatable, Archiveable, Externalizable {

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
    final static String CLASSNAME = FlexibleChangeLink.class.getName();

    /**
     * Property Constant for readability
     **/
    public final static String DESCRIPTION = "description";
    /**
     * Upper limit for the description property, looked up lazily
     **/
    static int DESCRIPTION_UPPER_LIMIT = -1;
    /**
     * Description between parent and child of this link
     **/
    String description;

    /**
     * Role names of the link
     **/
    public final static String PARENT_ROLE = "parent";

    public final static String CHILD_ROLE = "child";

    /**
     * Type definition of this link.
     **/
    TypeDefinitionReference typeDefinitionReference;

    /**
     * Used to attach value attributes
     **/
    AttributeContainer theAttributeContainer;

    /**
     * Federation information.
     **/
    FederatableInfo federatableInfo;

    /**
     *
     * Returns the description property.
     *
     * @return String
     **/

    public String getDescription() {
        return description;
    }

    /**
     *
     * Sets the description property.
     *
     * @param description The description to set.
     * @exception wt.util.WTPropertyVetoException description
     **/

    public void setDescription(String description)
            throws wt.util.WTPropertyVetoException {

        // Validation runs before the assignment, so a vetoed value leaves the current description
        // unchanged.
        descriptionValidate(description);
        this.description = description;

    }

    /**
     * Null is always accepted. A non-null description is vetoed when its stored length is over
     * DESCRIPTION_UPPER_LIMIT.
     */
    void descriptionValidate(String description) throws wt.util.WTPropertyVetoException {
        // The limit is static and shared by all instances. Any value below 1, including the
        // initial -1, triggers the lookup, and it is not repeated once a value of 1 or more is
        // set.
        if (DESCRIPTION_UPPER_LIMIT < 1) {
            try
            {
              // The introspected UpperLimit value must be an Integer, or this cast fails.
              DESCRIPTION_UPPER_LIMIT =
                ((Integer)
                  (wt.introspection.WTIntrospector.getClassInfo(CLASSNAME)
                                                     .getPropertyDescriptor("description")
                                                       .getValue("UpperLimit")
                  )
                ).intValue();
            }
            catch (wt.introspection.WTIntrospectionException e)
            {
              // If introspection fails, the limit falls back to 4000 and later calls keep using
              // it.
              DESCRIPTION_UPPER_LIMIT = 4000;
            }
        }

        if (description != null ) {
            if (PersistenceHelper.checkStoredLength(description.toString(),
                    DESCRIPTION_UPPER_LIMIT, true ) == false ){
                // The reported maximum is the smaller of the limit and DB_MAX_SQL_STRING_SIZE /
                // DB_MAX_BYTES_PER_CHAR. With a limit of 4000 and a quotient of 1333, the message
                // says 1333.
                throw new
                wt.util.WTPropertyVetoException(
                "wt.introspection.introspectionResource", "20",
                new Object[]{
            new wt.introspection.PropertyDisplayName(CLASSNAME, "description"),
            String.valueOf(Math.min(DESCRIPTION_UPPER_LIMIT,
            (PersistenceHelper.DB_MAX_SQL_STRING_SIZE/
             PersistenceHelper.DB_MAX_BYTES_PER_CHAR)))
    },
                    new java.beans.PropertyChangeEvent(this, DESCRIPTION, this.description, description));
            }
        }
    }

    /**
     *
     * Returns the parent property.
     *
     * @return FlexibleChangeItem
     **/

    public FlexibleChangeItem getParent() {
        // Role A must hold a FlexibleChangeItem, or this cast throws ClassCastException.
        return (FlexibleChangeItem) getRoleAObject();

    }

    /**
     *
     * Sets the parent property.
     *
     * @param parent The parent to set.
     **/

    public void setParent(FlexibleChangeItem parent) {
        // The parent is stored as role A without validation, so null is accepted here.
        setRoleAObject(parent);

    }

    /**
     *
     * Returns the child property.
     *
     * @return FlexibleChangeItem
     **/

    public FlexibleChangeItem getChild() {
        // Role B must hold a FlexibleChangeItem, or this cast throws ClassCastException.
        return (FlexibleChangeItem) getRoleBObject();

    }

    /**
     *
     * Sets the child property.
     *
     * @param child The child to set.
     **/

    public void setChild(FlexibleChangeItem child) {
        // The child is stored as role B without validation.
        setRoleBObject(child);

    }

    /**
     *
     * Returns the typeDefinitionReference property.
     *
     * @return TypeDefinitionReference
     **/
    @Override
    public TypeDefinitionReference getTypeDefinitionReference() {
        return this.typeDefinitionReference;
    }

    /**
     *
     * Sets the typeDefinitionReference property.
     *
     * @param typeDefinitionReference The typeDefinitionReference to set.
     * @exception wt.util.WTPropertyVetoException typeDefinitionReference
     **/
    @Override
    public void setTypeDefinitionReference(TypeDefinitionReference typeDefinitionReference) throws wt.util.WTPropertyVetoException {
        typeDefinitionReferenceValidate(typeDefinitionReference);
        this.typeDefinitionReference = typeDefinitionReference;
    }

    void typeDefinitionReferenceValidate(TypeDefinitionReference typeDefinitionReference) throws wt.util.WTPropertyVetoException {

        // Only null is refused. The old and new values travel in the veto's PropertyChangeEvent.
        if (typeDefinitionReference == null) {
            throw new WTPropertyVetoException("wt.fc.fcResource", "22", new Object[]{new PropertyDisplayName(CLASSNAME, "typeDefinitionReference")}, new PropertyChangeEvent(this, "typeDefinitionReference", this.typeDefinitionReference, typeDefinitionReference));
        }
    }

    /**
     *
     * Returns the attributeContainer property.
     *
     * @return AttributeContainer
     **/
    @Override
    public AttributeContainer getAttributeContainer() {
        return this.theAttributeContainer;
    }

    /**
     *
     * Sets the attributeContainer property.
     *
     * @param theAttributeContainer The container to set.
     **/
    @Override
    public void setAttributeContainer(AttributeContainer theAttributeContainer) {
        // No validation, so null is accepted.
        this.theAttributeContainer = theAttributeContainer;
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
        // Always the FlexibleChangeLink class name, also for instances of subclasses that do not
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
            // Falls back to the text after the last '.', so "wt.change2.FlexibleChangeLink" gives
            // "FlexibleChangeLink".
            return wt.util.WTStringUtilities.tail(this.getConceptualClassname(), '.');
        }
    }

    /**
     *
     * Externalization version UID.
     *
     **/
    public static final long EXTERNALIZATION_VERSION_UID = -1483317750601499740L;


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

        // Stream order: version UID, superclass state, description, typeDefinitionReference, then
        // federatableInfo and theAttributeContainer for non-PDS streams only.
        // readVersion_1483317750601499740L must read in the same order.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
        output.writeObject(description);
        output.writeObject(typeDefinitionReference);

        // federation info and attribute container are not written to PDS streams
        if (!(output instanceof PDSObjectOutput)) {
            // readVersion_1483317750601499740L applies the same PDS test, so both sides must
            // change together.
            output.writeObject(federatableInfo);
            output.writeObject(theAttributeContainer);
        }
    }

    /**
     *
     * Invokes writeExternal(output) on the superclass.
     *
     * @param output
     * @exception IOException
     **/

    protected void super_writeExternal_FlexibleChangeLink(java.io.ObjectOutput output)
        throws java.io.IOException {
        // Writes only the superclass state, without this class's version UID or fields.
        super.writeExternal(output);
    }

    /**
     * Reads the version UID that writeExternal wrote first, then reads the superclass state and
     * fields through readVersion.
     */
    @Override
    public void readExternal(java.io.ObjectInput input)
        throws java.io.IOException, ClassNotFoundException {

        final long id = input.readLong();
        // Passing false for skipSuperFlag makes the version reader also read the superclass state.
        // The cast fails unless this is a FlexibleChangeLink.
        readVersion((FlexibleChangeLink) this, input, id, false, false);

 }


    /**
     *
     * Invokes readExternal(input) on the superclass.
     *
     **/
    protected void super_readExternal_FlexibleChangeLink(java.io.ObjectInput input)
        throws java.io.IOException, ClassNotFoundException {
        // Reads only the superclass state, with no version UID expected.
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

        // Only description and typeDefinitionReference go to the persistent store here. Federation
        // info and the attribute container are not written by this method.
        super.writeExternal(ifc);
        ifc.setString(DESCRIPTION, description);
        ifc.writeObject("typeDefinitionReference", this.typeDefinitionReference,
                wt.type.TypeDefinitionReference.class, true);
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
        // Read under the same DESCRIPTION name that writeExternal used.
        description = (String) ifc.getString(DESCRIPTION);
        this.typeDefinitionReference = (wt.type.TypeDefinitionReference)
            ifc.readObject("typeDefinitionReference", this.typeDefinitionReference, wt.type.TypeDefinitionReference.class, true);
    }

    /**
     * Reader for the current stream format, mirroring writeExternal's field order. hasSuper true
     * means the caller has already consumed the superclass state. It always returns true.
     */
    boolean readVersion_1483317750601499740L(java.io.ObjectInput input, long readSerialVersionUID, boolean hasSuper)
        throws java.io.IOException, ClassNotFoundException {

        // read superclass state unless it was already read
        if (!hasSuper) {
            super.readExternal(input);
        }

        description = (String) input.readObject();
        typeDefinitionReference = (wt.type.TypeDefinitionReference) input.readObject();

        // federation info and attribute container are not read from PDS streams
        if (!(input instanceof PDSObjectInput)) {
            federatableInfo = (FederatableInfo) input.readObject();
            theAttributeContainer = (AttributeContainer) input.readObject();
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
    readVersion(FlexibleChangeLink localThis, java.io.ObjectInput input,
              long id, boolean skipSuper, boolean skipSuperFlag)
        throws java.io.IOException, ClassNotFoundException {

        // Only the current UID uses the current-format reader. skipSuperFlag becomes its hasSuper
        // argument.
        if ( id == EXTERNALIZATION_VERSION_UID)
            return readVersion_1483317750601499740L(
                input, id, skipSuperFlag);

        // readOldVersion as written here always throws InvalidClassException, so an unknown id
        // ends the read there. The rewrite request below runs only if readOldVersion returns
        // normally.
        boolean superReadVersion = readOldVersion(
              input, id, skipSuper, skipSuperFlag);

        // if reading old version from pds
        if (input instanceof PDSObjectInput) {
          // Old-format data read from a PDS stream is flagged so it is rewritten in the current
          // format.
          wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        }

        return superReadVersion;
    }

        /**
         * Reaches VersionToVersionLink's readVersion directly, bypassing this class's version
         * check.
         */
        protected boolean super_readVersion_FlexibleChangeLink(_FlexibleChangeLink localThis, java.io.ObjectInput input,
                long id, boolean skipSuper, boolean skipSuperFlag)
                throws java.io.IOException, ClassNotFoundException {

            return super.readVersion(localThis, input, id, skipSuper, skipSuperFlag);
        }

    boolean readOldVersion(java.io.ObjectInput instance, long serialVersionUID, boolean hasSuper, boolean superVersionRead) throws java.io.IOException, ClassNotFoundException {

        // The message carries both the stream's and the local UID, showing which side is out of
        // step.
        throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + serialVersionUID +
                " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }

}
