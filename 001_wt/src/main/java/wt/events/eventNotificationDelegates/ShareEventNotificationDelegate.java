/*
 * Records, for one notification target, where a share operation put it and what the operation was,
 * taken from a ShareSummaryEvent. initialize runs the base-class setup first. If common attributes
 * were uninitialized on entry, it then looks up the target's object identifier in the event's
 * folder-path and container maps and copies the event's opcode. Serialization writes a version
 * long, the base-class data and the three fields. Reading dispatches on the version through
 * readVersion, which handles the current layout, two older layouts and, via readOldVersion,
 * versions that belong to the base class.
 */
package wt.events.eventNotificationDelegates;

import wt.events.KeyedEvent;
import wt.events.summary.ShareSummaryEvent;
import wt.fc.ObjectIdentifier;
import wt.fc.collections.WTCollection;
import wt.inf.container.WTContainerRef;
import wt.util.Assert;
import wt.util.WTException;

public class ShareEventNotificationDelegate
             extends StandardEventNotificationDelegate
             implements java.io.Externalizable
{
    private static final String CLASSNAME =
            ShareEventNotificationDelegate.class.getName();

    /**
     * These three fields are written and read in this order: folder path, container reference,
     * opcode.
     */
    private String toFolderPath;
    private WTContainerRef toContainerRef;
    private String opcode;

    /** The serial version unique ID for this class. */
    @SuppressWarnings("deprecation")
    static final long serialVersionUID = 1L;

    /** The externalization version unique ID for this class. */
    public static final long EXTERNALIZATION_VERSION_UID =
                                          (2646080378415259717L);

    /** The externalization version unique ID of the old format of this class. */
    protected static final long OLD_FORMAT_VERSION_UID =
                                          (8404837997613870962L);

    public void writeExternal(java.io.ObjectOutput output)
                 throws java.io.IOException
    {
        // Current layout: version, base-class data, then the three fields;
        // readVersion2646080378415259717L reads them back in the same order.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
        output.writeObject(toFolderPath);
        output.writeObject(toContainerRef);
        output.writeObject(opcode);
    }

    public void readExternal(java.io.ObjectInput input)
                throws java.io.IOException,
                       java.lang.ClassNotFoundException
    {
        long readExternalVersion = input.readLong();
        // The instance itself is passed as obj; mergeProcess and skipSuperReadVersionCall start
        // false, so base-class data is read.
        readVersion(this, input, readExternalVersion, false, false);
    }

    protected boolean readVersion(
                ShareEventNotificationDelegate obj,
                java.io.ObjectInput input,
                long readExternalVersion,
                boolean mergeProcess,
                boolean skipSuperReadVersionCall)
                throws java.io.IOException,
                       java.lang.ClassNotFoundException
    {
        boolean allVersionsRead = true;
        // Current-format streams return here, before the rewrite request further down.
        if (readExternalVersion == EXTERNALIZATION_VERSION_UID)
        {
            return readVersion2646080378415259717L(input,
                readExternalVersion, skipSuperReadVersionCall);
        }
        // This older layout holds base-class data followed by a list whose first element is the
        // folder path; the container reference and opcode are not read.
        if (readExternalVersion == 4213967303754952735L)
        {
            return readVersion4213967303754952735L(input,
                readExternalVersion, skipSuperReadVersionCall);
        }
        // Any other version goes to readOldVersion; only these non-current paths reach the
        // PDSObjectInput check below, which calls
        // EvolvableHelper.requestRewriteOfEvolvedBlobbedObject.
        allVersionsRead = readOldVersion(input, readExternalVersion,
            mergeProcess, skipSuperReadVersionCall);
        if (input instanceof wt.pds.PDSObjectInput)
            wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        return allVersionsRead;
    }

    private boolean readVersion2646080378415259717L(
                java.io.ObjectInput input,
                long readExternalVersion,
                boolean skipSuperReadVersionCall)
                throws java.io.IOException,
                       java.lang.ClassNotFoundException
    {
        // On the nested call from readOldVersion the base class has already consumed its data, and
        // the skip flag keeps it from being read twice.
        if (!skipSuperReadVersionCall)
            super.readExternal(input);
        toFolderPath = (String)input.readObject();
        toContainerRef = (WTContainerRef)input.readObject();
        opcode = (String)input.readObject();
        return true;
    }

    private boolean readVersion4213967303754952735L(
                java.io.ObjectInput input,
                long readExternalVersion,
                boolean skipSuperReadVersionCall)
                throws java.io.IOException,
                       java.lang.ClassNotFoundException
    {
        if (!skipSuperReadVersionCall)
            super.readExternal(input);
        // Only the list's first element is kept; an empty list throws IndexOutOfBoundsException.
        toFolderPath = (String)(((java.util.ArrayList)
        input.readObject())).get(0);
        return true;
    }

    private boolean readOldVersion(
                java.io.ObjectInput input,
                long readExternalVersion,
                boolean mergeProcess,
                boolean skipSuperReadVersionCall)
                throws java.io.IOException,
                       java.lang.ClassNotFoundException
    {
        boolean allVersionsRead = true;
        // The oldest layout carries no base-class data, only a list whose first element is the
        // folder path.
        if (readExternalVersion == OLD_FORMAT_VERSION_UID)
        {
            java.util.ArrayList helperListObject =
                    (java.util.ArrayList) input.readObject();
            toFolderPath = (String)helperListObject.get(0);
        }
        else
        {
            // The skip flag is true only on the nested call below, made after the base class has
            // read its part. An unknown version there is rejected with InvalidClassException
            // rather than handed to the base class again.
            if (skipSuperReadVersionCall)
            {
                throw new java.io.InvalidClassException(CLASSNAME,
                        "Local class not compatible: stream classdesc " +
                        "externalizationVersionUID=" + readExternalVersion +
                        " local class externalizationVersionUID=" +
                        EXTERNALIZATION_VERSION_UID);
            }
            // The version is treated as one of the base class's; the base reads its data in that
            // layout and returns whether it finished.
            allVersionsRead = super.readVersion(this, input,
                    readExternalVersion, false, false);
            if (allVersionsRead && !mergeProcess)
            {
                // Unless the version equals 6737778411819379069L, this class's own version long
                // follows the base-class data. That long is read and dispatched again with
                // skipSuperReadVersionCall true. If mergeProcess is true or the base result is
                // false, this step is skipped.
                if (!(readExternalVersion == 6737778411819379069L))
                    this.readVersion(this, input, input.readLong(), false, true);
            }
        }
        return allVersionsRead;
    }

    public ShareEventNotificationDelegate()
    {
        super();
    }

    public String getToFolderPath()
    {
        return toFolderPath;
    }

    public void setToFolderPath(String value)
    {
        toFolderPath = value;
    }

    public WTContainerRef getToContainerRef()
    {
        return toContainerRef;
    }

    public void setToContainerRef(WTContainerRef value)
    {
        toContainerRef = value;
    }

    public String getOpcode()
    {
        return opcode;
    }

    public void setOpcode(String value)
    {
        opcode = value;
    }

    public void initialize(
                final KeyedEvent event,
                final Object target,
                final DelegateInitializeOperation delegateInitializeOperation)
                throws WTException
    {
        // Same as the four-argument form, with no attribute cache.
        initialize(event, target, delegateInitializeOperation,
            (DelegateObjectAttributeValuesCache)null);
    }

    public void initialize(
                final KeyedEvent event,
                final Object target,
                final DelegateInitializeOperation delegateInitializeOperation,
                final DelegateObjectAttributeValuesCache objectAttrValsCache)
                throws WTException
    {
        // A null event or operation leaves the delegate untouched.
        if (event != null && delegateInitializeOperation != null)
        {
            // Captured before super.initialize, so the decision uses the state on entry.
            final boolean wasCommonAttrsInitialized =
                                 this.isCommonAttributesInitialized();

            // routine initializations...
            super.initialize(event, target, delegateInitializeOperation,
                objectAttrValsCache);

            // initialize the parts of the delegate
            // whose values are independent of the notification target...
            if (!wasCommonAttrsInitialized)
            {
                this.setCommonAttributes(event, target);
            }
        }
    }

    protected boolean isCachingObjectAttributeValues()
    {
        return false;
    }

    protected void cacheObjectAttributeValuesForDelegate(
                final WTCollection objects,
                final DelegateObjectAttributeValuesCache objectAttrValsCache)
    {
        // This method is a no-op when isCachingObjectAttributeValues() is
        // false.
    }

    private void setCommonAttributes(final KeyedEvent event,
                                     final Object targetObject)
                                     throws WTException
    {
        Assert.NON_NULL(event);
        Assert.NON_NULL(targetObject);

        // Both event maps are keyed by the target's object identifier from getTargetID, so the
        // folder path and container reference are per target. The opcode is the same for every
        // target of the event.
        final ObjectIdentifier targetOID = getTargetID(targetObject);
        // Throws ClassCastException if the event is not a ShareSummaryEvent.
        final ShareSummaryEvent customEvent = (ShareSummaryEvent) event;

        // Set the to folder path
        this.setToFolderPath((String)customEvent.getToFolderPathMap().get(targetOID));

        // Set the to container Ref
        this.setToContainerRef(
                (WTContainerRef)customEvent.getToContainerRefMap().get(targetOID));

        // Set the opcode
        this.setOpcode(customEvent.getOpcode());
    }

    public String toString()
    {
        // Fields are printed before the base-class text; null fields show as <null>.
        return CLASSNAME +
               ":" +
               "\n     opcode: <" + opcode + ">" +
               "\n     toContainerRef: <" + toContainerRef + ">" +
               "\n     toFolderPath: <" + toFolderPath + ">" +
               "\n" + super.toString();
    }
}
