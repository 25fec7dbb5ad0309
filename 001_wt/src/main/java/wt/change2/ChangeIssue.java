/*
 * Defines a persistable change issue on top of VersionableChangeItem, and most of its code
 * restores externalized state. readOldVersion picks a path from the UID read off the stream. Each
 * per-version reader restores superclass state unless told it is already done, then reads its own
 * fields in the writer's order, and reads content fields only when the input is not a
 * PDSObjectInput. The folder accessors delegate to FolderHelper and rethrow a checked WTException
 * as a WTRuntimeException, while the type and attribute hooks return null or do nothing.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.SupportedAPI;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.sql.Timestamp;
import java.util.Vector;

import wt.content.ContentHolder;
import wt.content.HttpContentOperation;
import wt.esi.Releasable;
import wt.fc.EnumeratedTypeUtil;
import wt.folder.CabinetBased;
import wt.folder.CabinetReference;
import wt.folder.FolderHelper;
import wt.folder.FolderingInfo;
import wt.folder.IteratedFoldered;
import wt.folder.folderResource;
import wt.folder.history.Movable;
import wt.iba.value.AttributeContainer;
import wt.inf.container.WTContainerRef;
import wt.org.electronicIdentity.ElectronicallySignable;
import wt.pds.PDSObjectInput;
import wt.type.TypeDefinitionInfo;
import wt.type.TypeDefinitionReference;
import wt.type.Typed;
import wt.util.WTException;
import wt.util.WTInvalidParameterException;
import wt.util.WTRuntimeException;
import wt.workflow.forum.IteratedSubjectOfForum;
import wt.workflow.notebook.IteratedSubjectOfNotebook;

/**
 * Each UID in versions has a reader method below whose name carries the same digits, with a
 * leading minus written as an underscore.
 */
@SuppressWarnings("serial")
@GenAsPersistable(interfaces = {ChangeIssueIfc.class,
                                wt.inf.container.WTContained.class,
                                ElectronicallySignable.class,
                                IteratedSubjectOfForum.class,
                                IteratedSubjectOfNotebook.class,
                                ContentHolder.class,
                                wt.vc.baseline.Baselineable.class,
                                IteratedFoldered.class,
                                Movable.class,
                                Typed.class,
                                Releasable.class
                                },
                  superClass = VersionableChangeItem.class,
                  extendable = true,
                  versions = {-7094230623235765122L,
                        3065161632826701561L,
                -1876776255345054133L},
                  properties = {
@GeneratedProperty(
    name = "description",
    type = String.class,
    javaDoc = "An end-user provided statement to describe this WTChangeIssue.",
    constraints = @PropertyConstraints(lowerLimit = 1, upperLimit = 4000),
    supportedAPI= SupportedAPI.PUBLIC
    ),
@GeneratedProperty(
    name = "requester",
    type = String.class,
    javaDoc = "Identifies the person or organization requesting the change.  This is useful if the end users creating the change issue is doing so on behalf of another party.",
    constraints = @PropertyConstraints(lowerLimit = 1, upperLimit = 70),
    supportedAPI= SupportedAPI.PUBLIC
    ),
@GeneratedProperty(
    name = "cycleTime",
    type = Timestamp.class
    ),
@GeneratedProperty(
    name = "theIssuePriority",
    type = IssuePriority.class,
    supportedAPI= SupportedAPI.PUBLIC
    ),
@GeneratedProperty(
    name = "theCategory",
    type = Category.class,
    supportedAPI= SupportedAPI.PUBLIC
    ),
@GeneratedProperty(
    name = "recurring",
    type = Boolean.class,
    supportedAPI= SupportedAPI.PUBLIC
    ),
@GeneratedProperty(
    name = "occurrenceDate",
    type = Timestamp.class,
    supportedAPI= SupportedAPI.PUBLIC
    )
})
public abstract class ChangeIssue
        extends _ChangeIssue
{
    static final long serialVersionUID = 1L;

    // Stream UID that readOldVersion handles in its own branch, reading superclass state and, for
    // non-PDS input, the content fields.
    public static final long R51_EXTERNALIZATION_VERSION_UID = 8133487659240546425L;


    /**
     * Reads the externalized forms written by older versions of this class.
     */
    @Override
    boolean readOldVersion(ObjectInput input, long readSerialVersionUID, boolean passThrough, boolean strict)
            throws IOException, ClassNotFoundException {
        // Stays true on the R51 branch; on the other branch it takes whatever
        // super_readVersion_ChangeIssue reports.
        boolean success = true;
        if (readSerialVersionUID == R51_EXTERNALIZATION_VERSION_UID) {
            super_readExternal_ChangeIssue(input);
            // The content fields are read only from inputs that are not PDSObjectInput, and in
            // this fixed order; a different order would misalign every later read.
            if (!(input instanceof PDSObjectInput)) {
                contentVector = (Vector) input.readObject();
                hasContents = input.readBoolean();
                httpVector = (Vector) input.readObject();
                operation = HttpContentOperationWrappers.readObject(input);
            }
        } else {
            // 4702487577067598935L is the current externalization version of this class
            if (strict) {
                // In strict mode any UID other than the R51 one is rejected before anything more
                // is read, and the message reports the local UID for comparison.
                throw new InvalidClassException(CLASSNAME,
                        "Local class not compatible: stream classdesc externalizationVersionUID="
                        + readSerialVersionUID + " local class externalizationVersionUID=" + 4702487577067598935L);
            }
            // Non-strict reading hands the UID to the superclass reader with passThrough and
            // strict both false.
            success = super_readVersion_ChangeIssue(this, input, readSerialVersionUID, false, false);
            // A further UID is read from the stream only when the superclass read succeeded, the
            // caller did not ask for pass-through and the UID is not the local one; the matching
            // reader then runs with superDone true, so superclass state is not read twice. With
            // the local UID the stream is left as it is after the superclass read.
            if (success && !passThrough && readSerialVersionUID != 4702487577067598935L) {
                readVersion(this, input, input.readLong(), false, true);
            }
        }
        return success;
    }


    @Override
    public String getName() {
        return super.getName();
    }


    public String getFolderPath()  {

        try {
            // Casts this to CabinetBased for FolderHelper; a checked WTException is rethrown
            // unchecked with a folderResource message key, so callers handle no checked exception.
            return (FolderHelper.getFolderPath((CabinetBased)this));
        } catch (WTException we) {
            throw new WTRuntimeException(we, folderResource.class.getName(), "42", null);
        }
    }

    public String getLocation()  {

        try {
            // Same wrapping as getFolderPath, with a different folderResource key.
            return (FolderHelper.getLocation((CabinetBased)this));
        } catch (WTException we) {
            throw new WTRuntimeException(we, folderResource.class.getName(), "40", null);
        }
    }


    public CabinetReference getCabinetReference()  {

        try {
            // Same pattern for the cabinet reference.
            return (FolderHelper.getCabinetReference((CabinetBased)this));
        } catch (WTException we) {
            throw new WTRuntimeException(we, folderResource.class.getName(), "41", null);
        }
    }


    public TypeDefinitionInfo getTypeDefinitionInfo()
    {
        // Returns null; no type definition info is produced by this class.
        return null;
    }


    public Object getValue() {
        return null;
    }


    // Ignores both arguments; no attribute value is stored.
    public void setValue(String IBA, String iaValue) {
    }


    public String getFlexTypeIdPath() {  
        return null;
    }


    boolean readVersion_7094230623235765122L(ObjectInput input, long readSerialVersionUID, boolean superDone)
            throws IOException, ClassNotFoundException {
        // When superDone is false the superclass state is read from the same stream first, since
        // it comes before this class's fields.
        if (!superDone) {
            super_readExternal_ChangeIssue(input);
        }
        // Container reference and foldering info are read before any content fields.
        containerReference = (WTContainerRef) input.readObject();
        folderingInfo = (FolderingInfo) input.readObject();
        if (!(input instanceof PDSObjectInput)) {
            contentVector = (Vector) input.readObject();
            hasContents = input.readBoolean();
            httpVector = (Vector) input.readObject();
            operation = HttpContentOperationWrappers.readObject(input);
        }
        return true;
    }


    boolean readVersion3065161632826701561L(ObjectInput input, long readSerialVersionUID, boolean superDone)
            throws IOException, ClassNotFoundException {
        if (!superDone) {
            super_readExternal_ChangeIssue(input);
        }
        // Only the container reference is restored here; foldering info is left as it was on this
        // path.
        containerReference = (WTContainerRef) input.readObject();
        // this version stored an object that is no longer used
        input.readObject();
        if (!(input instanceof PDSObjectInput)) {
            contentVector = (Vector) input.readObject();
            hasContents = input.readBoolean();
            httpVector = (Vector) input.readObject();
            operation = HttpContentOperationWrappers.readObject(input);
        }
        return true;
    }


    boolean readVersion_1876776255345054133L(ObjectInput input, long readSerialVersionUID, boolean superDone)
            throws IOException, ClassNotFoundException {
        if (!superDone) {
            super_readExternal_ChangeIssue(input);
        }
        // Fields are read in alphabetical order of their names, from containerReference to
        // typeDefinitionReference, and this order must match the writer exactly.
        containerReference = (WTContainerRef) input.readObject();
        cycleTime = (Timestamp) input.readObject();
        description = (String) input.readObject();
        folderingInfo = (FolderingInfo) input.readObject();
        occurrenceDate = (Timestamp) input.readObject();
        recurring = (Boolean) input.readObject();
        requester = (String) input.readObject();
        resolutionDate = (Timestamp) input.readObject();
        // Category and priority arrive as strings and are converted back to enumerated types.
        String categoryValue = (String) input.readObject();
        try {
            // toEnumeratedType is tried first; if it rejects the string with
            // WTInvalidParameterException, Category.toCategory converts it instead, giving the
            // string a second conversion path.
            theCategory = (Category) EnumeratedTypeUtil.toEnumeratedType(categoryValue);
        } catch (WTInvalidParameterException e) {
            theCategory = Category.toCategory(categoryValue);
        }
        String priorityValue = (String) input.readObject();
        try {
            theIssuePriority = (IssuePriority) EnumeratedTypeUtil.toEnumeratedType(priorityValue);
        } catch (WTInvalidParameterException e) {
            // Same two-step conversion as the category, ending in IssuePriority.toIssuePriority.
            theIssuePriority = IssuePriority.toIssuePriority(priorityValue);
        }
        typeDefinitionReference = (TypeDefinitionReference) input.readObject();
        if (!(input instanceof PDSObjectInput)) {
            contentVector = (Vector) input.readObject();
            hasContents = input.readBoolean();
            httpVector = (Vector) input.readObject();
            // Unlike the other readers, this path reads the operation as a plain object and then
            // also reads the attribute container, still only for non-PDS input.
            operation = (HttpContentOperation) input.readObject();
            theAttributeContainer = (AttributeContainer) input.readObject();
        }
        return true;
    }


}
