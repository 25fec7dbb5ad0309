package wt.change2;

import java.beans.PropertyChangeEvent;
import java.sql.SQLException;

import wt.folder.CabinetReference;
import wt.folder.FolderingInfo;
import wt.folder.SubFolderReference;
import wt.iba.value.AttributeContainer;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.introspection.ClassInfo;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PDSObjectOutput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.type.TypeDefinitionReference;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;

/**
 * This base class does the actual work in the constructor classes of ChangeIssue.
 *
 * Do not make changes to this class, which is only intended to be extended by
 * its constructor class, ChangeIssue.
 */

public abstract class _ChangeIssue extends wt.change2.VersionableChangeItem implements wt.change2.ChangeIssueIfc, wt.inf.container.WTContained, wt.org.electronicIdentity.ElectronicallySignable, wt.workflow.forum.IteratedSubjectOfForum, wt.workflow.notebook.IteratedSubjectOfNotebook, wt.content.ContentHolder, wt.vc.baseline.Baselineable, wt.folder.IteratedFoldered, wt.folder.history.Movable, wt.type.Typed, wt.esi.Releasable, java.io.Externalizable
{
    static final long serialVersionUID = 1;

    @Override
    public String getConceptualClassname () { return "wt.change2.ChangeIssue"; }

	@Override
    public ClassInfo getClassInfo () throws WTIntrospectionException {
				return WTIntrospector.getClassInfo (getConceptualClassname ());
    }

    @Override
    public String getType () {
        try {
            return getClassInfo ().getDisplayName ();
        }
        catch (WTIntrospectionException wtie) {}

        // This is reached only when introspection fails, and yields the simple name "ChangeIssue".
        return WTStringUtilities.tail (getConceptualClassname (), '.');
    }

    static final String RESOURCE = "wt.change2.change2Resource";

    /**
     * Fully qualified name of the class that extends this base class.
     */
    static final String CLASSNAME = ChangeIssue.class.getName ();

    /**
     * Returns the value of the description attribute.
     */
    public java.lang.String getDescription() {
        return description;
    }

    /**
     * Sets the value of the (String) description attribute.
     */
    public void setDescription(java.lang.String description) throws WTPropertyVetoException {
        // Validation runs before assignment, so a vetoed value leaves the field unchanged.
        descriptionValidate(description);
        this.description = description;
    }

    /**
     * Checks <code> description </code> for validity.
     * Throws WTPropertyVetoException if error occurs.
     * To skip validation or add pre/post-processing override the setter method.
     */
    void descriptionValidate(java.lang.String description) throws WTPropertyVetoException {
        // The limit is resolved lazily and cached in a static field shared by all instances. Any
        // value below 1, including the initial -1, triggers the lookup.
        if (DESCRIPTION_UPPER_LIMIT < 1) {
            try {
                DESCRIPTION_UPPER_LIMIT = ((Integer)WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor(DESCRIPTION).getValue("UpperLimit")).intValue ();
            } catch (WTIntrospectionException wtie) {
                // This is used only when introspection fails; the limit then becomes 4000.
                DESCRIPTION_UPPER_LIMIT = 4000;
            }
        }
        // Null is allowed. The maximum shown in the veto is the smaller of the limit and
        // DB_MAX_SQL_STRING_SIZE / DB_MAX_BYTES_PER_CHAR. For example, with a limit of 4000, a
        // size of 4000 and 3 bytes per character, integer division gives 1333 and the message
        // shows 1333.
        if (description != null && !wt.fc.PersistenceHelper.checkStoredLength(description.toString(), DESCRIPTION_UPPER_LIMIT, true)) {
            throw new WTPropertyVetoException("wt.introspection.introspectionResource",  "20",  new Object[] { new PropertyDisplayName(CLASSNAME, DESCRIPTION) ,  String.valueOf(Math.min(DESCRIPTION_UPPER_LIMIT,wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE/wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)) },  new PropertyChangeEvent( this, DESCRIPTION, this.description, description) );
        }
        // An empty string is vetoed with a minimum length of 1. To clear the field, pass null
        // instead.
        if (description != null && description.toString().length() < 1) {
            throw new WTPropertyVetoException("wt.introspection.introspectionResource",  "21",  new Object[] { new PropertyDisplayName(CLASSNAME, DESCRIPTION) ,  String.valueOf( 1 ) },  new PropertyChangeEvent( this, DESCRIPTION, this.description, description) );
        }
    }


    /**
     * Name of the description attribute.
     */
    public static final String DESCRIPTION = "description";


    /**
     * Maximum length of the description attribute.
     */
    static int DESCRIPTION_UPPER_LIMIT = -1;

    /**
     * Description field
     *
     */
    java.lang.String description;



    /**
     * Returns the value of the requester attribute.
     */
    public java.lang.String getRequester() {
        return requester;
    }

    /**
     * Sets the value of the (String) requester attribute.
     */
    public void setRequester(java.lang.String requester) throws WTPropertyVetoException {
        requesterValidate(requester);
        this.requester = requester;
    }

    /**
     * Checks <code> requester </code> for validity.
     * Throws WTPropertyVetoException if error occurs.
     * To skip validation or add pre/post-processing override the setter method.
     */
    void requesterValidate(java.lang.String requester) throws WTPropertyVetoException {
        // This uses the same lazy static lookup as description, falling back to 70 when
        // introspection fails.
        if (REQUESTER_UPPER_LIMIT < 1) {
            try {
                REQUESTER_UPPER_LIMIT = ((Integer)WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor(REQUESTER).getValue("UpperLimit")).intValue ();
            } catch (WTIntrospectionException wtie) {
                REQUESTER_UPPER_LIMIT = 70;
            }
        }
        // Null passes. An over-long value is reported with the smaller of the limit and
        // DB_MAX_SQL_STRING_SIZE / DB_MAX_BYTES_PER_CHAR.
        if (requester != null && !wt.fc.PersistenceHelper.checkStoredLength(requester.toString(), REQUESTER_UPPER_LIMIT, true)) {
            throw new WTPropertyVetoException("wt.introspection.introspectionResource",  "20",  new Object[] { new PropertyDisplayName(CLASSNAME, REQUESTER) ,  String.valueOf(Math.min(REQUESTER_UPPER_LIMIT,wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE/wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)) },  new PropertyChangeEvent( this, REQUESTER, this.requester, requester) );
        }
        // An empty requester is vetoed, while null is accepted.
        if (requester != null && requester.toString().length() < 1) {
            throw new WTPropertyVetoException("wt.introspection.introspectionResource",  "21",  new Object[] { new PropertyDisplayName(CLASSNAME, REQUESTER) ,  String.valueOf( 1 ) },  new PropertyChangeEvent( this, REQUESTER, this.requester, requester) );
        }
    }


    /**
     * Name of the requester attribute.
     */
    public static final String REQUESTER = "requester";


    /**
     * Maximum length of the requester attribute.
     */
    static int REQUESTER_UPPER_LIMIT = -1;

    /**
     * Name or other identifier of the issue requester
     *
     */
    java.lang.String requester;



    /**
     * Returns the value of the cycleTime attribute.
     */
    public java.sql.Timestamp getCycleTime() {
        return cycleTime;
    }

    /**
     * Sets the value of the (Timestamp) cycleTime attribute.
     */
    public void setCycleTime(java.sql.Timestamp cycleTime) throws WTPropertyVetoException {
        // cycleTimeValidate checks nothing, so any value including null is stored. The same holds
        // for the priority, category, recurring and occurrence-date setters.
        cycleTimeValidate(cycleTime);
        this.cycleTime = cycleTime;
    }

    /**
     * Checks <code> cycleTime </code> for validity.
     * Throws WTPropertyVetoException if error occurs.
     * To skip validation or add pre/post-processing override the setter method.
     */
    void cycleTimeValidate(java.sql.Timestamp cycleTime) throws WTPropertyVetoException {
    }


    /**
     * Name of the cycleTime attribute.
     */
    public static final String CYCLE_TIME = "cycleTime";


    /**
     * Cycle Time field
     *
     */
    java.sql.Timestamp cycleTime;



    /**
     * Returns the value of the theIssuePriority attribute.
     */
    public wt.change2.IssuePriority getIssuePriority() {
        return theIssuePriority;
    }

    /**
     * Sets the value of the (IssuePriority) theIssuePriority attribute.
     */
    public void setIssuePriority(wt.change2.IssuePriority theIssuePriority) throws WTPropertyVetoException {
        theIssuePriorityValidate(theIssuePriority);
        this.theIssuePriority = theIssuePriority;
    }

    /**
     * Checks <code> theIssuePriority </code> for validity.
     * Throws WTPropertyVetoException if error occurs.
     * To skip validation or add pre/post-processing override the setter method.
     */
    void theIssuePriorityValidate(wt.change2.IssuePriority theIssuePriority) throws WTPropertyVetoException {
    }


    /**
     * Name of the theIssuePriority attribute.
     */
    public static final String ISSUE_PRIORITY = "theIssuePriority";


    /**
     * wt.change2.IssuePriority field
     *
     */
    wt.change2.IssuePriority theIssuePriority;



    /**
     * Returns the value of the theCategory attribute.
     */
    public wt.change2.Category getCategory() {
        return theCategory;
    }

    /**
     * Sets the value of the (Category) theCategory attribute.
     */
    public void setCategory(wt.change2.Category theCategory) throws WTPropertyVetoException {
        theCategoryValidate(theCategory);
        this.theCategory = theCategory;
    }

    /**
     * Checks <code> theCategory </code> for validity.
     * Throws WTPropertyVetoException if error occurs.
     * To skip validation or add pre/post-processing override the setter method.
     */
    void theCategoryValidate(wt.change2.Category theCategory) throws WTPropertyVetoException {
    }


    /**
     * Name of the theCategory attribute.
     */
    public static final String CATEGORY = "theCategory";


    /**
     * wt.change2.Category field
     *
     */
    wt.change2.Category theCategory;



    /**
     * Returns the value of the recurring attribute.
     */
    public java.lang.Boolean getRecurring() {
        return recurring;
    }

    /**
     * Sets the value of the (Boolean) recurring attribute.
     */
    public void setRecurring(java.lang.Boolean recurring) throws WTPropertyVetoException {
        recurringValidate(recurring);
        this.recurring = recurring;
    }

    /**
     * Checks <code> recurring </code> for validity.
     * Throws WTPropertyVetoException if error occurs.
     * To skip validation or add pre/post-processing override the setter method.
     */
    void recurringValidate(java.lang.Boolean recurring) throws WTPropertyVetoException {
    }


    /**
     * Name of the recurring attribute.
     */
    public static final String RECURRING = "recurring";


    /**
     * Boolean field
     *
     */
    java.lang.Boolean recurring;



    /**
     * Returns the value of the occurrenceDate attribute.
     */
    public java.sql.Timestamp getOccurrenceDate() {
        return occurrenceDate;
    }

    /**
     * Sets the value of the (Timestamp) occurrenceDate attribute.
     */
    public void setOccurrenceDate(java.sql.Timestamp occurrenceDate) throws WTPropertyVetoException {
        occurrenceDateValidate(occurrenceDate);
        this.occurrenceDate = occurrenceDate;
    }

    /**
     * Checks <code> occurrenceDate </code> for validity.
     * Throws WTPropertyVetoException if error occurs.
     * To skip validation or add pre/post-processing override the setter method.
     */
    void occurrenceDateValidate(java.sql.Timestamp occurrenceDate) throws WTPropertyVetoException {
    }


    /**
     * Name of the occurrenceDate attribute.
     */
    public static final String OCCURRENCE_DATE = "occurrenceDate";


    /**
     * Occurrence Date field
     *
     */
    java.sql.Timestamp occurrenceDate;


    public String getContainerName () {
        try {
            // This returns null when no container reference is set. Any NullPointerException
            // raised inside getName is also turned into null.
            return getContainerReference().getName();
        } catch (NullPointerException npe) {
            return null;
        }
    }

    /**
     * Gets the WTContainer that the object belongs to.
     */
    public WTContainer getContainer () {
        // A null reference yields null rather than an exception.
        return containerReference == null ? null : (WTContainer) containerReference.getObject ();
    }

    /**
     * Gets the WTContainerRef that the object belongs to.
     */
    public WTContainerRef getContainerReference () {
        return containerReference;
    }

    /**
     * Sets the WTContainer of the object.
     */
    public void setContainer (WTContainer theContainer) throws WTPropertyVetoException, WTException {
        // A null container becomes a null reference, which containerReferenceValidate always
        // rejects. This setter therefore cannot clear the container.
        setContainerReference (theContainer == null ? null : WTContainerRef.newWTContainerRef(theContainer) );
    }

    /**
     * Sets the WTContainerRef of the object.
     */
    public void setContainerReference (WTContainerRef theContainerReference) throws WTPropertyVetoException {
        containerReferenceValidate(theContainerReference);
        this.containerReference = theContainerReference;
    }

    /**
     * Checks <code> containerReference </code> for validity.
     * Throws WTPropertyVetoException if error occurs.
     * To skip validation or add pre/post-processing override the setter method.
     */
    void containerReferenceValidate(wt.inf.container.WTContainerRef containerReference) throws WTPropertyVetoException {
        // A container is mandatory: null, or a reference that names no class, is vetoed.
        if (containerReference == null || containerReference.getReferencedClass() == null) {
            throw new WTPropertyVetoException("wt.introspection.introspectionResource",  "22",  new Object[] { new PropertyDisplayName(CLASSNAME, "containerReference") },  new PropertyChangeEvent( this, "containerReference", this.containerReference, containerReference) );
        }
        // The referenced class must be WTContainer or one of its subtypes.
        if (containerReference != null && containerReference.getReferencedClass() != null && !wt.inf.container.WTContainer.class.isAssignableFrom(containerReference.getReferencedClass())) {
            throw new WTPropertyVetoException("wt.introspection.introspectionResource",  "35",  new Object[] { new PropertyDisplayName(CLASSNAME, "containerReference") ,  "WTContainerRef" },  new PropertyChangeEvent( this, "containerReference", this.containerReference, containerReference) );
        }
    }


    /**
     * Container reference field
     *
     * @serial
     */
    wt.inf.container.WTContainerRef containerReference;

    /**
     * Returns the value of the Vector contentVector attribute.
     */
    public java.util.Vector getContentVector() {
        return contentVector;
    }

    /**
     * Sets the value of the (Vector) contentVector attribute.
     */
    public void setContentVector(java.util.Vector contentVector) throws WTPropertyVetoException {
        // The content fields carry no validation. They travel only in streams written outside the
        // datastore.
        contentVectorValidate(contentVector);
        this.contentVector = contentVector;
    }

    /**
     * Checks <code> contentVector </code> for validity.
     * Throws WTPropertyVetoException if error occurs.
     * To skip validation or add pre/post-processing override the setter method.
     */
    void contentVectorValidate(java.util.Vector contentVector) throws WTPropertyVetoException {
    }


    /**
     * ContentHolder API field - holds the content attached to this object.
     * Content field is not persistent for wt.change2.ChangeIssue
     *
     * @serial
     * @see wt.content.ContentHolder
     */
    java.util.Vector contentVector;

    /**
     * Returns the value of a boolean attribute.
     */
    public boolean isHasContents() {
        return hasContents;
    }

    /**
     * Sets the value of the (boolean) boolean attribute.
     */
    public void setHasContents(boolean hasContents) throws WTPropertyVetoException {
        hasContentsValidate(hasContents);
        this.hasContents = hasContents;
    }

    /**
     * Checks <code> hasContents </code> for validity.
     * Throws WTPropertyVetoException if error occurs.
     * To skip validation or add pre/post-processing override the setter method.
     */
    void hasContentsValidate(boolean hasContents) throws WTPropertyVetoException {
    }


    /**
     * ContentHolder API field - hasContents is true if object has any content.
     * HasContents boolean field is not persistent for wt.change2.ChangeIssue
     *
     * @serial
     * @see wt.content.ContentHolder
     */
    boolean hasContents;

    /**
     * Returns the value of the operation attribute.
     */
    public wt.content.HttpContentOperation getOperation() {
        return operation;
    }

    /**
     * Sets the value of the (HttpContentOperation) operation attribute.
     */
    public void setOperation(wt.content.HttpContentOperation operation) throws WTPropertyVetoException {
        operationValidate(operation);
        this.operation = operation;
    }

    /**
     * Checks <code> operation </code> for validity.
     * Throws WTPropertyVetoException if error occurs.
     * To skip validation or add pre/post-processing override the setter method.
     */
    void operationValidate(wt.content.HttpContentOperation operation) throws WTPropertyVetoException {
    }


    /**
     * ContentHolder API field - stores a content operation object.
     * Operation field is not persistent for wt.change2.ChangeIssue
     *
     * @serial
     * @see wt.content.ContentHolder
     */
    wt.content.HttpContentOperation operation;

    /**
     * Returns the value of a Vector attribute.
     */
    public java.util.Vector getHttpVector() {
        return httpVector;
    }

    /**
     * Sets the value of the (Vector) Vector attribute.
     */
    public void setHttpVector(java.util.Vector httpVector) throws WTPropertyVetoException {
        httpVectorValidate(httpVector);
        this.httpVector = httpVector;
    }

    /**
     * Checks <code> httpVector </code> for validity.
     * Throws WTPropertyVetoException if error occurs.
     * To skip validation or add pre/post-processing override the setter method.
     */
    void httpVectorValidate(java.util.Vector httpVector) throws WTPropertyVetoException {
    }


    /**
     * ContentHolder API field - holds a list of content operation arguments.
     * HttpVector field is not persistent for wt.change2.ChangeIssue
     *
     * @serial
     * @see wt.content.ContentHolder
     */
    java.util.Vector httpVector;

    /**
     * Folder information used to place the object in a folder.
     */
    FolderingInfo folderingInfo;

    /**
     * Returns the value of the folder information used to place the object
     * in a folder.
     */
    public FolderingInfo getFolderingInfo()
    {
        return folderingInfo;
    }

    /**
     * Sets the value of the folder information used to place the object
     * in a folder.
     * @param folderingInfo the holding object for folder placement
     * information
     */
    public void setFolderingInfo(FolderingInfo folderingInfo)
    {
        // No validation is applied, so null is accepted. The cabinet and folder getters then
        // return null.
        this.folderingInfo = folderingInfo;
    }


    /**
     * Gets the name of the Cabinet that the iterated is in.
     */
    public String getCabinetName ()
    {
        try {
            // This returns null when foldering info or its cabinet is missing.
            return getFolderingInfo ().getCabinet ().getName ();
        } catch (NullPointerException npe) {
            return null;
        }
    }


    /**
     * Gets the CabinetReference that the iterated is in.
     */
    public CabinetReference getCabinet ()
    {
        try {
            // This returns null when no foldering info is set.
            return getFolderingInfo ().getCabinet ();
        } catch (NullPointerException npe) {
            return null;
        }
    }


    /**
     * Gets the SubFolderReference that the iterated is in.
     */
    public SubFolderReference getParentFolder ()
    {
        try {
            // This returns null when no foldering info is set.
            return getFolderingInfo ().getParentFolder ();
        } catch (NullPointerException npe) {
            return null;
        }
    }


    /**
     * Type definition reference field
     */
    TypeDefinitionReference typeDefinitionReference;

    /**
     * Returns the associated TypeDefinition.
     */
    public TypeDefinitionReference getTypeDefinitionReference ()
    {
        return typeDefinitionReference;
    }

    /**
     * Set the TypeDefinition value of this object.
     * @param definitionReference the TypeDefinition.
     * @exception WTPropertyVetoException when
     * the input definitionReference is null.
     */
    public void setTypeDefinitionReference(TypeDefinitionReference definitionReference)  throws WTPropertyVetoException {
        // A null reference is vetoed, so the type definition is mandatory once set through this
        // method.
        typeDefinitionReferenceValidate(definitionReference);
        this.typeDefinitionReference = definitionReference;
    }

    /**
     * Checks <code> typeDefinitionReference </code> for validity.
     * Throws WTPropertyVetoException if error occurs.
     * To skip validation or add pre/post-processing override the setter method
     */
    void typeDefinitionReferenceValidate(wt.type.TypeDefinitionReference definitionReference) throws WTPropertyVetoException {
        if (definitionReference == null) {
            throw new WTPropertyVetoException("wt.fc.fcResource",  "22",  new Object[] { new PropertyDisplayName(CLASSNAME, "typeDefinitionReference") },  new PropertyChangeEvent( this, "typeDefinitionReference", this.typeDefinitionReference, definitionReference) );
        }
    }

    /**
     * Attribute container field
     */
    AttributeContainer theAttributeContainer;

    public AttributeContainer getAttributeContainer() {
        return theAttributeContainer;
    }

    public void setAttributeContainer(AttributeContainer ac) {
        // No validation is applied here. The container is written only to streams outside the
        // datastore.
        theAttributeContainer = ac;
    }


    @Override
    public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException
    {
        // The order here must match readVersion4702487577067598935L field for field: the UID, then
        // the superclass, then the fields in this sequence. A layout change has to be made on both
        // sides together with a new UID, or streams carrying the current UID are misread.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
        output.writeObject(containerReference);
        output.writeObject(cycleTime);
        output.writeObject(description);
        output.writeObject(folderingInfo);
        output.writeObject(occurrenceDate);
        output.writeObject(recurring);
        output.writeObject(requester);
        // Enumerated values are written as their string values, and a null value stays null. The
        // reader turns them back into Category and IssuePriority.
        output.writeObject(theCategory == null ? null : theCategory.getStringValue());
        output.writeObject(theIssuePriority == null ? null : theIssuePriority.getStringValue());
        output.writeObject(typeDefinitionReference);
        // Non-persistent fields are only written outside the datastore
        if (!(output instanceof PDSObjectOutput)) {
        // The reader guards this block with the same PDSObjectInput test. Both sides must agree,
        // or every later read in the stream goes out of step.
        output.writeObject(contentVector);
        output.writeBoolean(hasContents);
        output.writeObject(httpVector);
        output.writeObject(operation);
        output.writeObject(theAttributeContainer);
        } // (!(output instanceof PDSObjectOutput))
    }

    /**
     * Writes only the superclass part of the object.
     */
    protected void super_writeExternal_ChangeIssue(java.io.ObjectOutput output)
        throws java.io.IOException
    {
        super.writeExternal(output);
    }

    @Override
    public void readExternal(java.io.ObjectInput input) throws java.io.IOException, java.lang.ClassNotFoundException
    {
        long readExternalVersionUID = input.readLong();
        // check and oldCheck are both false, so the chosen reader also reads the superclass part.
        readVersion((ChangeIssue)this, input, readExternalVersionUID, false, false);
    }

    /**
     * Reads only the superclass part of the object.
     */
    protected void super_readExternal_ChangeIssue(java.io.ObjectInput input)
        throws java.io.IOException, java.lang.ClassNotFoundException
    {
        super.readExternal(input);
    }

    @Override
    public void writeExternal(PersistentStoreIfc output) throws SQLException, DatastoreException
    {
        // Only persistent fields get columns. The content fields and the attribute container are
        // neither written nor read here.
        super.writeExternal(output);
        output.writeObject("containerReference", containerReference, wt.inf.container.WTContainerRef.class, true);
        output.setTimestamp("cycleTime", cycleTime);
        output.setString("description", description);
        output.writeObject("folderingInfo", folderingInfo, wt.folder.FolderingInfo.class, true);
        output.setTimestamp("occurrenceDate", occurrenceDate);
        output.setBooleanObject("recurring", recurring);
        output.setString("requester", requester);
        // The datastore column gets toString(), whereas the stream form uses getStringValue().
        output.setString("theCategory", theCategory == null ? null : theCategory.toString());
        output.setString("theIssuePriority", theIssuePriority == null ? null : theIssuePriority.toString());
        output.writeObject("typeDefinitionReference", typeDefinitionReference, wt.type.TypeDefinitionReference.class, true);
    }

    @Override
    public void readExternal(PersistentRetrieveIfc input) throws SQLException, DatastoreException
    {
        super.readExternal(input);
        containerReference = (wt.inf.container.WTContainerRef) input.readObject("containerReference", containerReference, wt.inf.container.WTContainerRef.class, true);
        cycleTime = input.getTimestamp("cycleTime");
        description = input.getString("description");
        folderingInfo = (wt.folder.FolderingInfo) input.readObject("folderingInfo", folderingInfo, wt.folder.FolderingInfo.class, true);
        occurrenceDate = input.getTimestamp("occurrenceDate");
        recurring = input.getBooleanObject("recurring");
        requester = input.getString("requester");
        {
            // A null column leaves theCategory as it was before this read. Otherwise the
            // constrained enum registered for this class is tried first, then Category.toCategory.
            String typedValue = input.getString("theCategory");
            if (typedValue != null) {
                theCategory = (wt.change2.Category) ClassInfo.getConstrainedEnum(this.getClass(), "theCategory", typedValue);
                if (null == theCategory) {
                    theCategory = wt.change2.Category.toCategory(typedValue);
                }
            }
        }
        {
            // The same rule applies to the priority: a null column leaves the field unchanged, and
            // toIssuePriority is used only when the constrained lookup finds nothing.
            String typedValue = input.getString("theIssuePriority");
            if (typedValue != null) {
                theIssuePriority = (wt.change2.IssuePriority) ClassInfo.getConstrainedEnum(this.getClass(), "theIssuePriority", typedValue);
                if (null == theIssuePriority) {
                    theIssuePriority = wt.change2.IssuePriority.toIssuePriority(typedValue);
                }
            }
        }
        typeDefinitionReference = (wt.type.TypeDefinitionReference) input.readObject("typeDefinitionReference", typeDefinitionReference, wt.type.TypeDefinitionReference.class, true);
    }

    boolean readVersion4702487577067598935L(java.io.ObjectInput input, long readExternalVersionUID, boolean check)
        throws java.io.IOException, java.lang.ClassNotFoundException
    {
         // the superclass part is skipped when the caller has already read it
         if (!check) {
             super.readExternal(input);
         }
        // Fields are read in exactly the order writeExternal wrote them.
        containerReference = (wt.inf.container.WTContainerRef) input.readObject();
        cycleTime = (java.sql.Timestamp) input.readObject();
        description = (java.lang.String) input.readObject();
        folderingInfo = (wt.folder.FolderingInfo) input.readObject();
        occurrenceDate = (java.sql.Timestamp) input.readObject();
        recurring = (java.lang.Boolean) input.readObject();
        requester = (java.lang.String) input.readObject();
        {
            String tmpEnum = (java.lang.String) input.readObject();
            try {
               // A string that EnumeratedTypeUtil rejects falls back to Category.toCategory.
               theCategory = (wt.change2.Category)wt.fc.EnumeratedTypeUtil.toEnumeratedType(tmpEnum);
            }
            catch (wt.util.WTInvalidParameterException  _ex) {
               theCategory = wt.change2.Category.toCategory(tmpEnum);
            }
        }
        {
            String tmpEnum = (java.lang.String) input.readObject();
            try {
               theIssuePriority = (wt.change2.IssuePriority)wt.fc.EnumeratedTypeUtil.toEnumeratedType(tmpEnum);
            }
            catch (wt.util.WTInvalidParameterException  _ex) {
               theIssuePriority = wt.change2.IssuePriority.toIssuePriority(tmpEnum);
            }
        }
        typeDefinitionReference = (wt.type.TypeDefinitionReference) input.readObject();
		// Non-persistent fields are only read outside the datastore
        if (!(input instanceof PDSObjectInput)) {
        // These values are present only in streams written outside the datastore, mirroring
        // writeExternal.
        contentVector = (java.util.Vector) input.readObject();
        hasContents = input.readBoolean();
        httpVector = (java.util.Vector) input.readObject();
        operation = (wt.content.HttpContentOperation) input.readObject();
        theAttributeContainer = (wt.iba.value.AttributeContainer) input.readObject();
        }  // (!(input instanceof PDSObjectInput))
        return true;
    }

    /**
     * This method is called by readExternal right after the externalizableVersion has been read.
     * @see #readOldVersion
     * @see #readVersion4702487577067598935L
     */
    protected boolean readVersion(ChangeIssue obj,
               java.io.ObjectInput input, long readExternalVersionUID, boolean check, boolean oldCheck)
        throws java.io.IOException, java.lang.ClassNotFoundException
    {

        // The current UID is decoded here. Three older UIDs are decoded by reader methods on
        // ChangeIssue, whose names spell a leading minus as an underscore. Any other value reaches
        // readOldVersion and fails.
        if (readExternalVersionUID == EXTERNALIZATION_VERSION_UID) {
            return readVersion4702487577067598935L(input, readExternalVersionUID, oldCheck);
        }
        else if (readExternalVersionUID == -7094230623235765122L) {
            // readExternal already casts this to ChangeIssue, so any instance reaching here is a
            // ChangeIssue.
            return ((ChangeIssue)this).readVersion_7094230623235765122L(input, readExternalVersionUID, oldCheck);
        }
        else if (readExternalVersionUID == 3065161632826701561L) {
            return ((ChangeIssue)this).readVersion3065161632826701561L(input, readExternalVersionUID, oldCheck);
        }
        else if (readExternalVersionUID == -1876776255345054133L) {
            return ((ChangeIssue)this).readVersion_1876776255345054133L(input, readExternalVersionUID, oldCheck);
        }
        else {
            boolean handled = readOldVersion(input, readExternalVersionUID, check, oldCheck);
            if (input instanceof PDSObjectInput) {
                // This is reached only if an override of readOldVersion returns normally. An older
                // blob read from the datastore is then flagged to be rewritten in the current
                // format.
                wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            }
            return handled;
        }
    }

    /**
     * Delegates to the superclass readVersion.
     */
    protected boolean super_readVersion_ChangeIssue(_ChangeIssue obj,
               java.io.ObjectInput input, long readExternalVersionUID, boolean check, boolean oldCheck)
        throws java.io.IOException, java.lang.ClassNotFoundException
    {
        return super.readVersion(obj, input, readExternalVersionUID, check, oldCheck);
    }

    /**
     * This method is called by readExternal when it does not read the current version of the object.
     * This implementation throws an InvalidClassException, but you can override it to handle old versions
     * of the object if possible.
     * @see #readVersion
     * @see #readVersion4702487577067598935L
     */
      @Override
    boolean readOldVersion(java.io.ObjectInput input, long readExternalVersionUID, boolean check, boolean oldCheck)
        throws java.io.IOException, java.lang.ClassNotFoundException
    {
        throw new java.io.InvalidClassException(CLASSNAME,
               ("Local class not compatible: stream classdesc externalizationVersionUID=" + readExternalVersionUID +
                " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID));
    }

    /**
     * The externalizable version UID for this class.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 4702487577067598935L;
}
