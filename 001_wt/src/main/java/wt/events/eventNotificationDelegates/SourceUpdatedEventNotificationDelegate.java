/*
 * Builds, for an EPMDocument notification target, a text list of the names of its updated source
 * documents, taken from a SourceUpdatedSummaryEvent. initialize runs the base-class setup first.
 * It then fills the list if common attributes were uninitialized on entry, and runs the
 * notify-only step for the SET_ALL_ATTRS and SET_NOTIFY_ATTRS operations. Serialization writes a
 * version long, the base-class data and the list string. Reading dispatches on the version through
 * readVersion, which handles the current layout, one older layout and, via readOldVersion,
 * versions that belong to the base class.
 */
package wt.events.eventNotificationDelegates;

import java.util.Iterator;

import org.apache.log4j.Logger;

import wt.epm.EPMDocument;
import wt.events.KeyedEvent;
import wt.events.summary.SourceUpdatedSummaryEvent;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.collections.WTCollection;
import wt.log4j.LogR;
import wt.util.Assert;
import wt.util.WTException;

/**
 * This will represent the data associated with SourceUpdatedEventNotificationDelegate.
 */
public class SourceUpdatedEventNotificationDelegate
             extends StandardEventNotificationDelegate
             implements java.io.Externalizable
{
    private static final String CLASSNAME =
            SourceUpdatedEventNotificationDelegate.class.getName();

    /** The serial version unique ID for this class. */
    @SuppressWarnings("deprecation")
    static final long serialVersionUID = 1L;

    /** The externalization version unique ID for this class. */
    public static final long EXTERNALIZATION_VERSION_UID =
                                          (-6853575658562657451L);

    /** The updated sources **/
    private String updatedSources;

    /**
     * setCommonAttributes logs its entry and exit at trace level and the built list at debug
     * level.
     */
    private static final Logger logger = LogR.getLogger("wt.events.summary");

    public void writeExternal(java.io.ObjectOutput output)
                 throws java.io.IOException
    {
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
        // The list string follows the base-class data; readVersion_6853575658562657451L reads it
        // back in this order.
        output.writeObject(this.updatedSources);
    }

    public void readExternal(java.io.ObjectInput input)
                throws java.io.IOException,
                       java.lang.ClassNotFoundException
    {
        long readExternalVersion = input.readLong();
        // Starts dispatch with base-class reading enabled and mergeProcess false.
        readVersion(this, input, readExternalVersion, false, false);
    }

    protected boolean readVersion(
                SourceUpdatedEventNotificationDelegate obj,
                java.io.ObjectInput input,
                long readExternalVersion,
                boolean mergeProcess,
                boolean skipSuperReadVersionCall)
                throws java.io.IOException,
                       java.lang.ClassNotFoundException
    {
        boolean allVersionsRead = true;
        // The current layout returns here, so only older versions reach the PDSObjectInput rewrite
        // request below.
        if (readExternalVersion == EXTERNALIZATION_VERSION_UID)
        {
            return readVersion_6853575658562657451L(
                input, readExternalVersion, skipSuperReadVersionCall);
        }
        allVersionsRead = readOldVersion(input, readExternalVersion,
            mergeProcess, skipSuperReadVersionCall);
        if (input instanceof wt.pds.PDSObjectInput)
            wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        return allVersionsRead;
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
        // This older layout holds only the list string, without base-class data.
        if (readExternalVersion == 3234548024047177964L)
        {
            this.updatedSources = (String)input.readObject();
        }
        else
        {
            // The skip flag is true only on the nested call below, made after the base class has
            // read its part. An unknown version there throws InvalidClassException instead of
            // going to the base class again.
            if (skipSuperReadVersionCall)
            {
                throw new java.io.InvalidClassException(CLASSNAME,
                        "Local class not compatible: stream classdesc " +
                        "externalizationVersionUID=" + readExternalVersion +
                        " local class externalizationVersionUID=" +
                        EXTERNALIZATION_VERSION_UID);
            }
            // The version is handed to the base class, which reads its data in that layout.
            allVersionsRead = super.readVersion(this, input,
                    readExternalVersion, false, false);
            if (allVersionsRead && !mergeProcess)
            {
                // Except for version 6737778411819379069L, this class's own version long follows
                // the base data and is dispatched again with base reading skipped. If mergeProcess
                // is true or the base result is false, the code stops before that.
                if (!(readExternalVersion == 6737778411819379069L))
                    this.readVersion(this, input, input.readLong(), false, true);
            }
        }
        return allVersionsRead;
    }

    public SourceUpdatedEventNotificationDelegate()
    {
        super();
    }

    public String getUpdatedSources()
    {
        return updatedSources;
    }

    public void setUpdatedSources(String value)
    {
        updatedSources = value;
    }

    public void initialize(
            final KeyedEvent event,
            final Object target,
            final DelegateInitializeOperation delegateInitializeOperation)
            throws WTException
    {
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
        // A null event or operation makes the call a no-op.
        if (event != null && delegateInitializeOperation != null)
        {
            // Both flags are captured before super.initialize, so the steps below depend on the
            // state on entry, whatever the base class does to it.
            final boolean wasCommonAttrsInitialized =
                                 this.isCommonAttributesInitialized();
            final boolean wasNotifyAttrsInitialized =
                                 this.isNotifyAttributesInitialized();

            // routine initializations...
            super.initialize(event, target, delegateInitializeOperation,
                objectAttrValsCache);

            // initialize the parts of the delegate
            // whose values are independent of the notification target...
            if (!wasCommonAttrsInitialized)
            {
                this.setCommonAttributes(event, target, null);
            }

            // The notify-only step runs only for SET_ALL_ATTRS or SET_NOTIFY_ATTRS, and only if
            // notify attributes were uninitialized on entry; other operations skip it.
            if (!wasNotifyAttrsInitialized &&
                (delegateInitializeOperation ==
                 DelegateInitializeOperation.SET_ALL_ATTRS ||
                 delegateInitializeOperation ==
                 DelegateInitializeOperation.SET_NOTIFY_ATTRS))
            {
                this.setNotifyOnlyAttributes(event, target, null);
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

    private boolean readVersion_6853575658562657451L(
                java.io.ObjectInput input,
                long readExternalVersion,
                boolean skipSuperReadVersionCall)
                throws java.io.IOException,
                       java.lang.ClassNotFoundException
    {
        // Skipped on the nested call from readOldVersion, where base-class data has already been
        // consumed.
        if (!skipSuperReadVersionCall)
            super.readExternal(input);
        this.updatedSources = (String)input.readObject();
        return true;
    }

    private void setCommonAttributes(final KeyedEvent event,
            final Object targetObject,
            final Object targetObjectExtendedState)
            throws WTException
    {
        logger.trace("SourceUpdatedEventNotificationDelegate.setCommonAttributes: - IN");
        Assert.NON_NULL(event);
        Assert.NON_NULL(targetObject);

        final SourceUpdatedSummaryEvent customEvent = (SourceUpdatedSummaryEvent) event;

        WTCollection updatedSources = null;

        // The source map is keyed by the target object itself; for a target that is not an
        // EPMDocument nothing is looked up and the field keeps its current value.
        if(targetObject instanceof EPMDocument)
        {
            updatedSources = (WTCollection) customEvent.getTargetSourceMap().get(targetObject);
        }

        if(updatedSources != null)
        {
            StringBuffer updatedSourcesBuf = null;
            // Every element must be an ObjectReference; getObject resolves it, and only
            // EPMDocument sources contribute their names.
            for (Iterator iterator = updatedSources.iterator(); iterator.hasNext();)
            {
                ObjectReference sourceRef = (ObjectReference) iterator.next();
                Persistable source = sourceRef.getObject();
                if (source instanceof EPMDocument)
                {
                    EPMDocument updatedSource = (EPMDocument)  source;
                    // Names are joined with ",<br>"; for example, sources A and B give "A,<br>B".
                    if(updatedSourcesBuf ==  null)
                    {
                        updatedSourcesBuf = new StringBuffer();
                        updatedSourcesBuf.append(updatedSource.getName());
                    }
                    else
                    {
                        updatedSourcesBuf.append(",<br>");
                        updatedSourcesBuf.append(updatedSource.getName());
                    }
                }
            }

            // If the collection holds no EPMDocument sources, updatedSources keeps its value,
            // which is null on a fresh delegate.
            if(updatedSourcesBuf != null)
            {
                this.setUpdatedSources(updatedSourcesBuf.toString());
                logger.debug("updatedSources: "+this.getUpdatedSources());
            }
        }

        logger.trace("SourceUpdatedEventNotificationDelegate.setCommonAttributes: - Out");
    }

    private void setNotifyOnlyAttributes(final KeyedEvent event,
            final Object targetObject,
            final Object targetObjectExtendedState)
            throws WTException
    {
        // Only checks that the event and target are non-null; no field is set here.
        Assert.NON_NULL(event);
        Assert.NON_NULL(targetObject);
    }

    public String toString()
    {
        return CLASSNAME +
               ":" +
               "\n" + super.toString();
    }
}
