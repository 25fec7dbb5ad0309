/*
 * Takes a snapshot of a project's values at the moment an event fires, and writes that snapshot to
 * a stream and reads it back. initialize first lets the superclass run, then copies values once
 * from the target through setCommonAttributes. The target can be a container-managed object, a
 * Project2 and, for export summary events, the source container recorded for that target.
 * writeExternal writes a version marker, then the superclass data, then this class's fields in a
 * fixed order. readExternal reads the marker and hands it to readVersion, which picks the matching
 * reader or falls back to readOldVersion.
 */
package wt.events.eventNotificationDelegates;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.Timestamp;

import wt.events.KeyedEvent;
import wt.events.summary.ExportSummaryEvent;
import wt.fc.EnumeratedTypeUtil;
import wt.fc.EvolvableHelper;
import wt.fc.ObjectIdentifier;
import wt.fc.collections.WTCollection;
import wt.inf.container.WTContainerRef;
import wt.inf.team.ContainerTeamManaged;
import wt.pds.PDSObjectInput;
import wt.projmgmt.admin.Project2;
import wt.projmgmt.admin.ProjectCategory;
import wt.projmgmt.admin.ProjectHealthStatus;
import wt.projmgmt.admin.ProjectPhase;
import wt.projmgmt.admin.ProjectRiskValue;
import wt.projmgmt.admin.ProjectState;
import wt.projmgmt.execution.ProjectPlan;
import wt.projmgmt.resource.Currency;
import wt.util.Assert;
import wt.util.WTException;
import wt.util.WTInvalidParameterException;

/**
 * Holds a snapshot of the project values taken at the time of the event.
 */
public class ProjectEventNotificationDelegate extends StandardEventNotificationDelegate
        implements Externalizable
{
    /**
     * Used as the class name in the InvalidClassException that readOldVersion throws.
     */
    private static final String CLASSNAME = ProjectEventNotificationDelegate.class.getName();

    private ProjectState projectState;
    private java.sql.Timestamp startDate;
    private ProjectPhase phase;
    private Currency budget;
    private ProjectRiskValue riskValue;
    private String riskDescription;
    private ProjectHealthStatus healthStatus;
    private String healthDescription;
    private ProjectCategory Category;
    /**
     * percentComplete and priority stay 0 on a new instance unless the target is a Project2 whose
     * project plan is non-null.
     */
    private int percentComplete;
    private String projectNumber;
    private long priority;
    private String businessUnit;
    private String site;
    /**
     * Filled only for ExportSummaryEvent events, so it is null otherwise; it is also null after
     * reading the earlier or old forms, which do not carry it.
     */
    private WTContainerRef sourceContainerRef;

    static final long serialVersionUID = 1L;
    /**
     * Written first by writeExternal; readVersion compares the first long of the stream against it
     * to choose the current reader.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 5035443757197346641L;
    /**
     * Marks a form that holds only this class's fields with no superclass data before them, so
     * readOldVersion reads it without calling the superclass.
     */
    protected static final long OLD_FORMAT_VERSION_UID = -2427197600675213120L;

    @Override
    public void writeExternal(ObjectOutput output) throws IOException
    {
        // The marker must come before the superclass data so a reader can choose its layout before
        // it reads anything else.
        output.writeLong(EXTERNALIZATION_VERSION_UID);

        super.writeExternal(output); // wt.events.eventNotificationDelegates.StandardEventNotificationDelegate
        // Enumerated values are stored as their string value, or null. Every reader converts them
        // back, reading each field in exactly this order, so a change here has to be mirrored in
        // all three read paths.
        output.writeObject(Category == null ? null : Category.getStringValue());
        output.writeObject(budget);
        output.writeObject(businessUnit);
        output.writeObject(healthDescription);
        output.writeObject(healthStatus == null ? null : healthStatus.getStringValue());
        // percentComplete and priority are primitives, so the readers must use readInt and
        // readLong at these same positions or every later field shifts.
        output.writeInt(percentComplete);
        output.writeObject(phase == null ? null : phase.getStringValue());
        output.writeLong(priority);
        output.writeObject(projectNumber);
        output.writeObject(projectState == null ? null : projectState.getStringValue());
        output.writeObject(riskDescription);
        output.writeObject(riskValue == null ? null : riskValue.getStringValue());
        output.writeObject(site);
        output.writeObject(startDate);
        // The last field of the current form; the earlier form ends at startDate.
        output.writeObject(sourceContainerRef);
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
    {
        // The marker is taken off the stream here, so readVersion receives it as a value rather
        // than reading it again.
        final long readSerialVersionUID = input.readLong();
        boolean skipSuper = false;

        // Both flags are false, so the chosen reader reads the superclass data itself before this
        // class's fields.
        readVersion(this, input, readSerialVersionUID, false, skipSuper);
    }

    /**
     * Returns whether the stored form is current. Both known markers return true; any other marker
     * takes its result from readOldVersion.
     */
    protected boolean readVersion( ProjectEventNotificationDelegate thisObject,
            ObjectInput input,
            long readSerialVersionUID,
            boolean useSuperDepth,
            boolean skipSuper) throws IOException, ClassNotFoundException
    {
        if (readSerialVersionUID == EXTERNALIZATION_VERSION_UID)
        {
            return readVersion5035443757197346641L(input, readSerialVersionUID, skipSuper);
        }
        else if (readSerialVersionUID == 937793923226383279L)
        {
            // The earlier form has the same fields minus sourceContainerRef, so that field keeps
            // its current value.
            return readVersion937793923226383279L(input, readSerialVersionUID, skipSuper);
        }
        else
        {
            // Call ProjectEventNotificationDelegate.readOldVersion
            boolean blobFormatIsCurrent = readOldVersion(input, readSerialVersionUID, useSuperDepth, skipSuper);

            // Instance was evolved from an older serialized form
            if (input instanceof PDSObjectInput)
            {
                // If we reach here, caller is PDS, so we may designate that this object
                // should be rewritten back to the database:
                EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            }

            // On PDS input, a rewrite of the evolved object is requested before this returns,
            // whatever readOldVersion reported.
            return blobFormatIsCurrent;
        }
    }

    // Reads the current serialized form.
    private boolean readVersion5035443757197346641L(ObjectInput input, long readSerialVersionUID, boolean skipSuper) throws IOException,
            ClassNotFoundException
    {
        // skipSuper is true only on the nested call from readOldVersion, where the superclass data
        // has already been consumed; reading it again would misalign the stream.
        if (!skipSuper) // if super already read, skip here.
            super.readExternal(input);

        String testStr1 = (String) input.readObject();
        try
        {
            // The generic lookup is tried first; if it throws WTInvalidParameterException, the
            // type's own toProjectCategory lookup decodes the string instead. The other enumerated
            // fields follow the same pattern.
            Category = (ProjectCategory) EnumeratedTypeUtil.toEnumeratedType(testStr1);
        }
        catch (WTInvalidParameterException wtipe)
        {
            Category = ProjectCategory.toProjectCategory(testStr1);
        }
        budget = (Currency) input.readObject();
        businessUnit = (String) input.readObject();
        healthDescription = (String) input.readObject();
        String testStr2 = (String) input.readObject();
        try
        {
            healthStatus = (ProjectHealthStatus) EnumeratedTypeUtil.toEnumeratedType(testStr2);
        }
        catch (WTInvalidParameterException wtipe)
        {
            healthStatus = ProjectHealthStatus.toProjectHealthStatus(testStr2);
        }
        percentComplete = input.readInt();
        String testStr3 = (String) input.readObject();
        try
        {
            phase = (ProjectPhase) EnumeratedTypeUtil.toEnumeratedType(testStr3);
        }
        catch (WTInvalidParameterException wtipe)
        {
            phase = ProjectPhase.toProjectPhase(testStr3);
        }
        priority = input.readLong();
        projectNumber = (String) input.readObject();
        String testStr4 = (String) input.readObject();
        try
        {
            projectState = (ProjectState) EnumeratedTypeUtil.toEnumeratedType(testStr4);
        }
        catch (WTInvalidParameterException wtipe)
        {
            projectState = ProjectState.toProjectState(testStr4);
        }
        riskDescription = (String) input.readObject();
        String testStr5 = (String) input.readObject();
        try
        {
            riskValue = (ProjectRiskValue) EnumeratedTypeUtil.toEnumeratedType(testStr5);
        }
        catch (WTInvalidParameterException wtipe)
        {
            riskValue = ProjectRiskValue.toProjectRiskValue(testStr5);
        }
        site = (String) input.readObject();
        startDate = (Timestamp) input.readObject();
        sourceContainerRef = (WTContainerRef) input.readObject();

        // This reader never reports an outdated form.
        return true;
    }

    // Reads the earlier form, which has no source container reference.
    private boolean readVersion937793923226383279L(ObjectInput input, long readSerialVersionUID, boolean skipSuper) throws IOException,
            ClassNotFoundException
    {
        if (!skipSuper) // if super already read, skip here.
            super.readExternal(input);

        String testStr1 = (String) input.readObject();
        try
        {
            Category = (ProjectCategory) EnumeratedTypeUtil.toEnumeratedType(testStr1);
        }
        catch (WTInvalidParameterException wtipe)
        {
            Category = ProjectCategory.toProjectCategory(testStr1);
        }
        budget = (Currency) input.readObject();
        businessUnit = (String) input.readObject();
        healthDescription = (String) input.readObject();
        String testStr2 = (String) input.readObject();
        try
        {
            healthStatus = (ProjectHealthStatus) EnumeratedTypeUtil.toEnumeratedType(testStr2);
        }
        catch (WTInvalidParameterException wtipe)
        {
            healthStatus = ProjectHealthStatus.toProjectHealthStatus(testStr2);
        }
        percentComplete = input.readInt();
        String testStr3 = (String) input.readObject();
        try
        {
            phase = (ProjectPhase) EnumeratedTypeUtil.toEnumeratedType(testStr3);
        }
        catch (WTInvalidParameterException wtipe)
        {
            phase = ProjectPhase.toProjectPhase(testStr3);
        }
        priority = input.readLong();
        projectNumber = (String) input.readObject();
        String testStr4 = (String) input.readObject();
        try
        {
            projectState = (ProjectState) EnumeratedTypeUtil.toEnumeratedType(testStr4);
        }
        catch (WTInvalidParameterException wtipe)
        {
            projectState = ProjectState.toProjectState(testStr4);
        }
        riskDescription = (String) input.readObject();
        String testStr5 = (String) input.readObject();
        try
        {
            riskValue = (ProjectRiskValue) EnumeratedTypeUtil.toEnumeratedType(testStr5);
        }
        catch (WTInvalidParameterException wtipe)
        {
            riskValue = ProjectRiskValue.toProjectRiskValue(testStr5);
        }
        site = (String) input.readObject();
        // Reading stops here, so sourceContainerRef is left untouched.
        startDate = (Timestamp) input.readObject();

        return true;
    }

    /**
     * This method reads any serialized form that is not the current form.
     *
     * If it fails to find a version, then it passes the serial version up to the superclass.
     * If the superclass can't read the version, the exception will propagate back to the top.
     */
    private boolean readOldVersion(ObjectInput input, long readSerialVersionUID, boolean useSuperDepth, boolean skipSuper) throws IOException,
            ClassNotFoundException
    {
        // Stays true for the old form; on the superclass path it is replaced by the superclass's
        // answer.
        boolean blobFormatIsCurrent = true;

        // This form has no superclass data in front, so the fields are read directly with no call
        // to super.
        if (readSerialVersionUID == OLD_FORMAT_VERSION_UID)
        {
            // Read older version
            String testStr1 = (String) input.readObject();
            try
            {
                Category = (ProjectCategory) EnumeratedTypeUtil.toEnumeratedType(testStr1);
            }
            catch (WTInvalidParameterException wtipe)
            {
                Category = ProjectCategory.toProjectCategory(testStr1);
            }
            budget = (Currency) input.readObject();
            businessUnit = (String) input.readObject();
            healthDescription = (String) input.readObject();
            String testStr2 = (String) input.readObject();
            try
            {
                healthStatus = (ProjectHealthStatus) EnumeratedTypeUtil.toEnumeratedType(testStr2);
            }
            catch (WTInvalidParameterException wtipe)
            {
                healthStatus = ProjectHealthStatus.toProjectHealthStatus(testStr2);
            }
            percentComplete = input.readInt();
            String testStr3 = (String) input.readObject();
            try
            {
                phase = (ProjectPhase) EnumeratedTypeUtil.toEnumeratedType(testStr3);
            }
            catch (WTInvalidParameterException wtipe)
            {
                phase = ProjectPhase.toProjectPhase(testStr3);
            }
            priority = input.readLong();
            projectNumber = (String) input.readObject();
            String testStr4 = (String) input.readObject();
            try
            {
                projectState = (ProjectState) EnumeratedTypeUtil.toEnumeratedType(testStr4);
            }
            catch (WTInvalidParameterException wtipe)
            {
                projectState = ProjectState.toProjectState(testStr4);
            }
            riskDescription = (String) input.readObject();
            String testStr5 = (String) input.readObject();
            try
            {
                riskValue = (ProjectRiskValue) EnumeratedTypeUtil.toEnumeratedType(testStr5);
            }
            catch (WTInvalidParameterException wtipe)
            {
                riskValue = ProjectRiskValue.toProjectRiskValue(testStr5);
            }
            site = (String) input.readObject();
            startDate = (Timestamp) input.readObject();
        }
        else if (skipSuper)
        {
            // This class cannot read this version's serialized form:
            throw new InvalidClassException(CLASSNAME, "Local class not compatible: " + "stream classdesc externalizationVersionUID="
                    + readSerialVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
        }
        else
        {
            // Read super class, wt.events.eventNotificationDelegates.StandardEventNotificationDelegate
            blobFormatIsCurrent = super.readVersion(this, input, readSerialVersionUID, false, false);

            // The superclass first consumes its own data for this marker. If it reports the form
            // as current, useSuperDepth is false and the marker is not 6737778411819379069L, then
            // this class's fields follow under a second marker of their own. For example, an
            // unknown marker X leads super.readVersion to read the superclass data; readLong then
            // yields 5035443757197346641L, and the nested readVersion reads only this class's
            // fields.
            if (blobFormatIsCurrent && !useSuperDepth && (readSerialVersionUID != 6737778411819379069L))
            {
                // Read this class's own fields, which follow under their own version
                long objectPersisterVersion = input.readLong();

                // skipSuper is true so the superclass is not read twice. A nested marker that is
                // neither known nor the old form reaches the skipSuper branch and throws
                // InvalidClassException; the nested call's return value is not used.
                readVersion(this, input, objectPersisterVersion, false, true);
            }
        }

        return blobFormatIsCurrent;
    }

    public ProjectState getProjectState()
    {
        return projectState;
    }

    public void setProjectState(ProjectState ps)
    {
        projectState = ps;
    }

    public Timestamp getStartDate()
    {
        return startDate;
    }

    public void setStartDate(Timestamp timeStamp)
    {
        startDate = timeStamp;
    }

    public ProjectPhase getPhase()
    {
        return phase;
    }

    public void setPhase(ProjectPhase pp)
    {
        phase = pp;
    }

    public Currency getBudget()
    {
        return budget;
    }

    public void setBudget(Currency cv)
    {
        budget = cv;
    }

    public ProjectRiskValue getRiskValue()
    {
        return riskValue;
    }

    public void setRiskValue(ProjectRiskValue rv)
    {
        riskValue = rv;
    }

    public String getRiskDescription()
    {
        return riskDescription;
    }

    public void setRiskDescription(String string)
    {
        riskDescription = string;
    }

    public ProjectHealthStatus getHealthStatus()
    {
        return healthStatus;
    }

    public void setHealthStatus(ProjectHealthStatus string)
    {
        healthStatus = string;
    }

    public String getHealthDescription()
    {
        return healthDescription;
    }

    public void setHealthDescription(String string)
    {
        healthDescription = string;
    }

    public ProjectCategory getCategory()
    {
        return Category;
    }

    public void setCategory(ProjectCategory string)
    {
        Category = string;
    }

    public int getPercentComplete()
    {
        return percentComplete;
    }

    public void setPercentComplete(int i)
    {
        percentComplete = i;
    }

    public String getProjectNumber()
    {
        return projectNumber;
    }

    public void setProjectNumber(String string)
    {
        projectNumber = string;
    }

    public long getPriority()
    {
        return priority;
    }

    public void setPriority(long l)
    {
        priority = l;
    }

    public String getBusinessUnit()
    {
        return businessUnit;
    }

    public void setBusinessUnit(String string)
    {
        businessUnit = string;
    }

    public String getSite()
    {
        return site;
    }

    public void setSite(String string)
    {
        site = string;
    }

    public WTContainerRef getSourceContainerRef()
    {
        return sourceContainerRef;
    }

    public void setSourceContainerRef(WTContainerRef sourceContainerRef)
    {
        this.sourceContainerRef = sourceContainerRef;
    }

    @Override
    public void initialize(KeyedEvent theEvent, Object theTarget, DelegateInitializeOperation initializeOperation) throws WTException
    {
        // Passes a null cache; this class does not cache attribute values.
        initialize(theEvent, theTarget, initializeOperation, (DelegateObjectAttributeValuesCache) null);
    }

    @Override
    public void initialize(KeyedEvent theEvent,
            Object theTarget,
            DelegateInitializeOperation initializeOperation,
            DelegateObjectAttributeValuesCache delegateObjectAttributeValuesCache) throws WTException
    {
        // A null event or operation returns at once, so neither the superclass nor this class
        // initializes anything.
        if (theEvent == null || initializeOperation == null)
        {
            return;
        }

        // The flag is read before super.initialize runs, so the decision to copy the project
        // values reflects the state on entry rather than anything the superclass changes.
        boolean delegateCommonAttributesAreAlreadyInitialized = isCommonAttributesInitialized();

        super.initialize(theEvent, theTarget, initializeOperation, delegateObjectAttributeValuesCache);

        if (!delegateCommonAttributesAreAlreadyInitialized)
        {
            setCommonAttributes(theEvent, theTarget, null);
        }
    }

    @Override
    protected boolean isCachingObjectAttributeValues()
    {
        // Reports no caching, so the empty cacheObjectAttributeValuesForDelegate below is
        // consistent with it.
        return false;
    }

    @Override
    protected void cacheObjectAttributeValuesForDelegate(WTCollection oids, DelegateObjectAttributeValuesCache cache)
    {
    }

    private void setCommonAttributes(KeyedEvent theEvent, Object theTarget, Object theContext) throws WTException
    {
        // Both event and target must be non-null, since the target's type decides what is copied.
        Assert.NON_NULL(theEvent);
        Assert.NON_NULL(theTarget);

        // The ContainerTeamManaged and Project2 checks are independent; a target that is both gets
        // both sets of values, and a target that is neither leaves them unchanged.
        if (theTarget instanceof ContainerTeamManaged)
        {
            ContainerTeamManaged
                ctm = (ContainerTeamManaged) theTarget;
            setStartDate(ctm.getActualStart());
            // The project state is derived from the container's state through
            // ProjectState.getProjectState rather than copied directly.
            setProjectState(ProjectState.getProjectState(ctm.getCtmState()));
        }

        if (theTarget instanceof wt.projmgmt.admin.Project2)
        {
            Project2
                proj = (Project2) theTarget;

            setBudget(proj.getBudget());
            setBusinessUnit(proj.getBusinessUnit());
            setCategory(proj.getCategory());
            setHealthDescription(proj.getStatusDescription());
            setHealthStatus(proj.getHealthStatus());
            ProjectPlan
                pp = proj.getProjectPlan();

            // Without a project plan, percentComplete and priority keep their earlier values,
            // which are 0 on a fresh instance.
            if (pp != null)
            {
                setPercentComplete(pp.getPercentComplete());
                setPriority(pp.getPriority());
            }
            setPhase(proj.getPhase());
            setProjectNumber(proj.getProjectNumber());
            setRiskDescription(proj.getRiskDescription());
            setRiskValue(proj.getRiskValue());
            // The site field is filled from the project's business location.
            setSite(proj.getBusinessLocation());
        }
        // For export summary events, the source container is looked up in the event's map, keyed
        // by the target's ObjectIdentifier.
        if (theEvent instanceof ExportSummaryEvent)
        {
            ObjectIdentifier
                targetID = getTargetID(theTarget);
            WTContainerRef
                sourceContainerRef = (WTContainerRef) ((ExportSummaryEvent) theEvent).getSourceContainerRefMap().get(targetID);
            setSourceContainerRef(sourceContainerRef);
        }
    }
}
