/*
 * Defines the abstract change request, whose number and name are read through a required
 * ChangeRequest2Master, and restores its fields from older externalized stream layouts.
 * readOldVersion is the entry point for a stream whose version is not the current one. It reads
 * the R5.1 layout itself. For any other version it calls super_readVersion_ChangeRequest2, then
 * may read one more version UID from the stream and continue through readVersion. The readVersion
 * methods below each read one older layout field by field, in the exact order the stream holds.
 * Folder path, location and cabinet come from FolderHelper, with its checked WTException rethrown
 * unchecked.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.DerivedProperty;
import com.ptc.windchill.annotations.metadata.ForeignKeyRole;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedForeignKey;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.GetAccess;
import com.ptc.windchill.annotations.metadata.IconProperties;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.SupportedAPI;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;

import wt.content.ContentHolder;
import wt.fc.EnumeratedTypeUtil;
import wt.folder.CabinetReference;
import wt.folder.FolderHelper;
import wt.folder.IteratedFoldered;
import wt.folder.folderResource;
import wt.inf.container.WTContained;
import wt.org.electronicIdentity.ElectronicallySignable;
import wt.pds.PDSObjectInput;
import wt.type.TypeDefinitionInfo;
import wt.type.Typed;
import wt.util.WTException;
import wt.util.WTRuntimeException;

/**
 * The versions list names the three older externalization UIDs, whose digits appear in the names
 * of the readVersion methods below. description, proposedSolution and reviewDescription are
 * limited to 1 to 4000 characters. The master link is required, is not cascaded and has a private
 * getter. number and name are read through master, and theBusinessDecisionAudit is stored in a
 * column named B.
 */
@GenAsPersistable(
    superClass = VersionableChangeItem.class,
    interfaces = {
            ChangeRequestIfc.class,
            WTContained.class,
            ElectronicallySignable.class,
            ContentHolder.class,
            wt.vc.baseline.Baselineable.class,
            wt.workflow.forum.IteratedSubjectOfForum.class,
            wt.workflow.notebook.IteratedSubjectOfNotebook.class,
            IteratedFoldered.class,
            wt.folder.history.Movable.class,
            Typed.class,
            ChangeRequest2TypeInterface.class
    },
    versions = {
            -7094230623235765122L,
            3065161632826701561L,
            2410392013412268448L
    },
    extendable = true,
    iconProperties = @IconProperties(
                  standardIcon = "netmarkets/images/chgreqst.gif",
                  openIcon     = "netmarkets/images/chgreqst.gif" ),
    foreignKeys = {
            @GeneratedForeignKey(
                    name = "ChangeRequest2MasterIteration",
                    foreignKeyRole = @ForeignKeyRole(
                            name = "master",
                            type = ChangeRequest2Master.class,
                            cascade = false,
                            constraints = @PropertyConstraints(
                                    required = true),
                            accessors = @PropertyAccessors(
                                    getAccess = GetAccess.PRIVATE)))},
    properties = {
            @GeneratedProperty(
                    name = "description",
                    type = java.lang.String.class,
                    supportedAPI = SupportedAPI.PUBLIC,
                    javaDoc = "An end-user provided statement to describe this WTChangeRequest.",
                    constraints = @PropertyConstraints(
                            lowerLimit = 1,
                            upperLimit = 4000)),
            @GeneratedProperty(
                    name = "businessDecisionSummary",
                    type = java.lang.String.class)
                    ,
            @GeneratedProperty(
                    name = "cycleTime",
                    type = java.sql.Timestamp.class)
                    ,
            @GeneratedProperty(
                    name = "recurringCostEst",
                    type = java.lang.String.class)
                    ,
            @GeneratedProperty(
                    name = "nonRecurringCostEst",
                    type = java.lang.String.class)
                    ,
            @GeneratedProperty(
                    name = "proposedSolution",
                    type = java.lang.String.class,
                    supportedAPI = SupportedAPI.PUBLIC,
                    javaDoc = "Label for the attribute; " +
                            "An end-user provided statement to describe the proposed solution for the WTChangeRequest.",
                    constraints = @PropertyConstraints(
                            lowerLimit = 1,
                            upperLimit = 4000)),
            @GeneratedProperty(
                    name = "theRequestPriority",
                    type = wt.change2.RequestPriority.class,
                    supportedAPI = SupportedAPI.PUBLIC)
                    ,
            @GeneratedProperty(
                    name = "theCategory",
                    type = wt.change2.Category.class,
                    supportedAPI = SupportedAPI.PUBLIC)
                    ,
            @GeneratedProperty(
                    name = "theComplexity",
                    type = wt.change2.Complexity.class,
                    supportedAPI = SupportedAPI.PUBLIC)
                    ,
            @GeneratedProperty(
                    name = "theBusinessDecisionCategory",
                    type = wt.change2.BusinessDecisionCategory.class)
                    ,
            @GeneratedProperty(
                    name = "theBusinessDecisionAudit",
                    type = wt.change2.BusinessDecisionAudit.class,
                    columnProperties = @ColumnProperties(
                            columnName = "B"))
                    ,
            @GeneratedProperty(
                    name = "reviewDescription",
                    type = java.lang.String.class,
                    supportedAPI = SupportedAPI.PUBLIC,
                    constraints = @PropertyConstraints(
                            lowerLimit = 1,
                            upperLimit = 4000))},
    derivedProperties = {@DerivedProperty(name = "number", derivedFrom = "master>number", supportedAPI = SupportedAPI.PUBLIC), @DerivedProperty(name = "name", derivedFrom = "master>name", supportedAPI = SupportedAPI.PUBLIC)}
)
public abstract class ChangeRequest2 extends _ChangeRequest2
{
  /**
   ** Externalization version UID of the R5.1 flat field
   ** layout of ChangeRequest2.
   **/
  public static final long R51_EXTERNALIZATION_VERSION_UID = 8133487659240546425L;

  // A declared value keeps the Java serialization identity the same when the class changes; the
  // layout differences between releases are told apart by the externalization version UIDs
  // instead.
  static final long serialVersionUID = 1;

  /**
   ** Reads an older externalization version of ChangeRequest2.
   ** The R5.1 version is read here directly; any other version is
   ** handed to the generated reader, followed by the local version
   ** if the stream's version differs from it.
   **/
  @Override
  boolean readOldVersion(final ObjectInput input, final long version, final boolean baseRead, final boolean localClass)
      throws IOException, ClassNotFoundException
  {
    // Stays true on the R5.1 branch; on the other branch it takes the superclass reader's result,
    // which also decides whether the extra local read happens.
    boolean processed = true;

    //  If requested version is the specially recognized version ...
    if (version == R51_EXTERNALIZATION_VERSION_UID)
    {
      // In the R5.1 layout the superclass fields come first, so they must be read before the local
      // fields or every later read is misaligned.
      super_readExternal_ChangeRequest2(input);
      // For a PDSObjectInput the content fields are not read at all; for other streams they must
      // be read in the order contentVector, hasContents, httpVector, operation.
      if (!(input instanceof PDSObjectInput))
      {
        contentVector = (java.util.Vector)input.readObject();
        hasContents = input.readBoolean();
        httpVector = (java.util.Vector)input.readObject();
        // operation is rebuilt through HttpContentOperationWrappers here, not by a plain cast as
        // in readVersion2410392013412268448L.
        operation = HttpContentOperationWrappers.readObject(input);
      }
    }

    //  If requested version is not specially recognized ...
    else
    {
      //  Resident version not recognized -- punt ...
      if (localClass)
      {
        // A version that is not R5.1 cannot be read here when the caller marks the call as the
        // local class, so the stream is rejected and both UIDs are put in the message; for
        // example, a stream UID of 42 with localClass true fails at once.
        throw new InvalidClassException(CLASSNAME,
            "Local class not compatible: " +
                "stream classdesc externalizationVersionUID=" + version +
                " local class externalizationVersionUID=" + -1687509671856136039L);
      }
      // Both flags are passed as false, so the superclass reader runs as a full, non-local read,
      // and its result becomes the return value.
      processed = super_readVersion_ChangeRequest2(this, input, version, false, false);

      //  Resident version differs -- append what is in
      //  the locally defined readExternal method if needed ...
      if (processed && !baseRead && version != -1687509671856136039L)
      {
        // Runs only when the superclass read succeeded, baseRead is false and the version differs
        // from the local UID. The next eight bytes are then read as a further version and handed
        // to readVersion with localClass true. With baseRead true, nothing more is taken from the
        // stream.
        readVersion(this, input, input.readLong(), false, true);
      }
    }

    //  Processing successfully completed ...
    return (processed);
  }

  // Each call asks FolderHelper afresh. A WTException is rethrown as an unchecked
  // WTRuntimeException that carries the folderResource bundle name and message key 42, so callers
  // need no throws clause.
  @Override
  public java.lang.String getFolderPath()
  {
    try {
      return FolderHelper.getFolderPath(this);
    } catch (WTException e) {
      throw new WTRuntimeException(e, folderResource.class.getName(),
          "42", null);
    }
  }

  // Same wrapping as getFolderPath, with message key 40 when the location lookup fails.
  @Override
  public java.lang.String getLocation()
  {
    try
    {
      return FolderHelper.getLocation(this);
    }
    catch (WTException e)
    {
      throw new WTRuntimeException(e, folderResource.class.getName(),
          "40", null);
    }
  }

  // The cabinet reference also comes from FolderHelper; a failure is rethrown unchecked with
  // message key 41.
  @Override
  public CabinetReference getCabinetReference()
  {
    try
    {
      return FolderHelper.getCabinetReference(this);
    }
    catch (WTException e)
    {
      throw new WTRuntimeException(e, folderResource.class.getName(),
          "41", null);
    }
  }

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
  // Reads one older layout: the superclass fields unless baseRead is set, then containerReference
  // and folderingInfo, then the content fields for streams that are not PDS. processed is never
  // changed, so the method either returns true or throws.
  boolean readVersion_7094230623235765122L(final ObjectInput input, final long version, final boolean baseRead)
      throws IOException, ClassNotFoundException
  {
    boolean processed = true;

    //  Read superclass fields ...
    if (!baseRead)
    {
      // With baseRead true the superclass fields are not read here, and the stream must already be
      // positioned at the local fields.
      super_readExternal_ChangeRequest2(input);
    }

    //  Read fields of local class ...
      containerReference = (wt.inf.container.WTContainerRef)input.readObject();
      // Each cast throws ClassCastException if the stream holds another type at this position.
      folderingInfo = (wt.folder.FolderingInfo)input.readObject();
      // Same rule as in readOldVersion: the content fields are skipped for PDSObjectInput.
      if (!(input instanceof PDSObjectInput))
      {
        contentVector = (java.util.Vector)input.readObject();
        hasContents = input.readBoolean();
        httpVector = (java.util.Vector)input.readObject();
        operation = HttpContentOperationWrappers.readObject(input);
      }

    //  Processing successfully completed ...
    return (processed);
  }

  // Matches the previous layout, except that the object in the position folderingInfo takes there
  // is read and discarded rather than stored. That read must stay, because without it the content
  // fields would receive the wrong objects.
  boolean readVersion3065161632826701561L(final ObjectInput input, final long version, final boolean baseRead)
      throws IOException, ClassNotFoundException
  {
    boolean processed = true;

    //  Read superclass fields ...
    if (!baseRead)
    {
      super_readExternal_ChangeRequest2(input);
    }

    //  Read fields of local class ...
      containerReference = (wt.inf.container.WTContainerRef)input.readObject();
      //  This field is no longer kept; skip it in the stream
      input.readObject();
      if (!(input instanceof PDSObjectInput))
      {
        contentVector = (java.util.Vector)input.readObject();
        hasContents = input.readBoolean();
        httpVector = (java.util.Vector)input.readObject();
        operation = HttpContentOperationWrappers.readObject(input);
      }

    //  Processing successfully completed ...
    return (processed);
  }

  // Reads the fullest older layout. All local fields come in alphabetical order of field name,
  // followed, for streams that are not PDS, by the content fields and theAttributeContainer. The
  // order is fixed by the stored data, so adding, removing or moving a read misreads every stored
  // object of this version.
  boolean readVersion2410392013412268448L(final ObjectInput input, final long version, final boolean baseRead)
      throws IOException, ClassNotFoundException
  {
    boolean processed = true;

    //  Read superclass fields ...
    if (!baseRead)
    {
      super_readExternal_ChangeRequest2(input);
    }

    //  Read fields of local class ...
      businessDecisionSummary = (java.lang.String)input.readObject();
      containerReference = (wt.inf.container.WTContainerRef)input.readObject();
      cycleTime = (java.sql.Timestamp)input.readObject();
      description = (java.lang.String)input.readObject();
      folderingInfo = (wt.folder.FolderingInfo)input.readObject();
      nonRecurringCostEst = (java.lang.String)input.readObject();
      proposedSolution = (java.lang.String)input.readObject();
      recurringCostEst = (java.lang.String)input.readObject();
      resolutionDate = (java.sql.Timestamp)input.readObject();
      reviewDescription = (java.lang.String)input.readObject();
      theBusinessDecisionAudit = (wt.change2.BusinessDecisionAudit)input.readObject();
      // Enumerated values are stored as strings. EnumeratedTypeUtil.toEnumeratedType is tried
      // first; if it throws WTInvalidParameterException, the type's own factory, here
      // toBusinessDecisionCategory, converts the same string. theCategory, theComplexity and
      // theRequestPriority below repeat this two-step pattern.
      java.lang.String theBusinessDecisionCategory$ = (java.lang.String) input.readObject();
      try
      {
        theBusinessDecisionCategory = (wt.change2.BusinessDecisionCategory) EnumeratedTypeUtil.toEnumeratedType(theBusinessDecisionCategory$);
      }
      catch (wt.util.WTInvalidParameterException wte)
      {
        theBusinessDecisionCategory = wt.change2.BusinessDecisionCategory.toBusinessDecisionCategory(theBusinessDecisionCategory$);
      }
      java.lang.String theCategory$ = (java.lang.String) input.readObject();
      try
      {
        theCategory = (wt.change2.Category) EnumeratedTypeUtil.toEnumeratedType(theCategory$);
      }
      catch (wt.util.WTInvalidParameterException wte)
      {
        theCategory = wt.change2.Category.toCategory(theCategory$);
      }
      java.lang.String theComplexity$ = (java.lang.String) input.readObject();
      try
      {
        theComplexity = (wt.change2.Complexity) EnumeratedTypeUtil.toEnumeratedType(theComplexity$);
      }
      catch (wt.util.WTInvalidParameterException wte)
      {
        theComplexity = wt.change2.Complexity.toComplexity(theComplexity$);
      }
      java.lang.String theRequestPriority$ = (java.lang.String) input.readObject();
      try
      {
        theRequestPriority = (wt.change2.RequestPriority) EnumeratedTypeUtil.toEnumeratedType(theRequestPriority$);
      }
      catch (wt.util.WTInvalidParameterException wte)
      {
        theRequestPriority = wt.change2.RequestPriority.toRequestPriority(theRequestPriority$);
      }
      // These two fields end the alphabetical run and are read for every stream type, before the
      // content check.
      typeDefinitionReference = (wt.type.TypeDefinitionReference)input.readObject();
      typeInfoChangeRequest2 = (wt.change2.ChangeRequest2TypeInfo)input.readObject();
      if (!(input instanceof PDSObjectInput))
      {
        contentVector = (java.util.Vector)input.readObject();
        hasContents = input.readBoolean();
        httpVector = (java.util.Vector)input.readObject();
        // Here operation is read with a plain cast, and theAttributeContainer follows as the last
        // field of the layout.
        operation = (wt.content.HttpContentOperation)input.readObject();
        theAttributeContainer = (wt.iba.value.AttributeContainer)input.readObject();
      }

    //  Processing successfully completed ...
    return (processed);
  }
}
