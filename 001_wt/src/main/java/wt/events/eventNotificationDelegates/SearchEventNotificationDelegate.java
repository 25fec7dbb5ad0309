package wt.events.eventNotificationDelegates;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.events.KeyedEvent;
import wt.fc.EvolvableHelper;
import wt.fc.collections.WTCollection;
import wt.pds.PDSObjectInput;
import wt.query.SearchHistory;
import wt.util.Assert;
import wt.util.WTException;
import wt.xml.XMLLob;

/**
 * Event notification delegate that keeps the search criteria of a SearchHistory target.
 */
public class SearchEventNotificationDelegate extends StandardEventNotificationDelegate
        implements Externalizable
{
    private static final String RESOURCE = "wt.events.eventNotificationDelegates.eventNotificationDelegatesResource";
    private static final String CLASSNAME = SearchEventNotificationDelegate.class.getName();

    /**
     * Search criteria XML taken from a SearchHistory target. It stays unset for any other target.
     */
    private wt.xml.XMLLob searchCriteria;

    static final long serialVersionUID = 1L;
    /**
     * Written first in every stream. Changing what writeExternal writes needs a new value here and
     * a reader for the previous form.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 7374209256979272982L;
    /**
     * This form holds only searchCriteria, with no superclass part.
     */
    protected static final long OLD_FORMAT_VERSION_UID = -112137029992621282L;

    @Override
    public void writeExternal(ObjectOutput output) throws IOException
    {
        // The version precedes the superclass data, matching the order readExternal expects.
        output.writeLong(EXTERNALIZATION_VERSION_UID);

        super.writeExternal(output); // wt.events.eventNotificationDelegates.StandardEventNotificationDelegate
        output.writeObject(searchCriteria);
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
    {
        // Top-level read, so the superclass part is still to be read.
        readVersion(this, input, input.readLong(), false, false);
    }

    protected boolean readVersion( SearchEventNotificationDelegate thisObject, ObjectInput input, long readSerialVersionUID, boolean useSuperDepth, boolean skipSuper)
            throws IOException, ClassNotFoundException
    {
        // Any version other than the current one is treated as evolved. Under PDS it requests a
        // rewrite of the blob.
        if (readSerialVersionUID == EXTERNALIZATION_VERSION_UID)
        {
            return readVersion7374209256979272982L(input, readSerialVersionUID, skipSuper);
        }
        else
        {
            // Call SearchEventNotificationDelegate.readOldVersion
            boolean blobFormatIsCurrent = readOldVersion(input, readSerialVersionUID, useSuperDepth, skipSuper);

            // Instance was evolved from an older serialized form
            if (input instanceof PDSObjectInput)
            {
                // If we reach here, caller is PDS, so we may designate that this object
                // should be rewritten back to the database:
                EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            }

            return blobFormatIsCurrent;
        }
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
        boolean blobFormatIsCurrent = true;

        if (readSerialVersionUID == OLD_FORMAT_VERSION_UID)
        {
            // Read older version
            searchCriteria = (wt.xml.XMLLob) input.readObject();
        }
        else if (skipSuper)
        {
            // This class cannot read this version's serialized form:
            throw new InvalidClassException(CLASSNAME, "Local class not compatible: " + "stream classdesc externalizationVersionUID=" + readSerialVersionUID
                    + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
        }
        else
        {
            // Read super class, wt.events.eventNotificationDelegates.StandardEventNotificationDelegate
            blobFormatIsCurrent = super.readVersion(this, input, readSerialVersionUID, false, false);

            // After a superclass form, searchCriteria follows under a second version long. That
            // long is read here and dispatched with skipSuper true.
            if (blobFormatIsCurrent && !useSuperDepth && (readSerialVersionUID != 6737778411819379069L))
            {
                // Read this class's own fields, which follow under their own version
                long objectPersisterVersion = input.readLong();

                readVersion(this, input, objectPersisterVersion, false, true);
            }
        }

        return blobFormatIsCurrent;
    }

    public wt.xml.XMLLob getSearchCriteria()
    {
        return searchCriteria;
    }

    public void setSearchCriteria(wt.xml.XMLLob string)
    {
        searchCriteria = string;
    }

    @Override
    public void initialize(KeyedEvent theEvent, Object theTarget, DelegateInitializeOperation initializeOperation) throws WTException
    {
        initialize(theEvent, theTarget, initializeOperation, (DelegateObjectAttributeValuesCache) null);
    }

    @Override
    public void initialize(KeyedEvent theEvent,
            Object theTarget,
            DelegateInitializeOperation initializeOperation,
            DelegateObjectAttributeValuesCache delegateObjectAttributeValuesCache) throws WTException
    {
        if (theEvent == null || initializeOperation == null)
        {
            return;
        }

        // The flag is captured before super.initialize, so the criteria are copied only when
        // common attributes were not yet initialized on entry.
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
        return false;
    }

    @Override
    protected void cacheObjectAttributeValuesForDelegate(WTCollection oids, DelegateObjectAttributeValuesCache cache)
    {
    }

    /**
     * Reads the current serialized form.
     */
    private boolean readVersion7374209256979272982L(ObjectInput input, long readSerialVersionUID, boolean skipSuper) throws IOException, ClassNotFoundException
    {
        // skipSuper is true when the superclass part was already read through readOldVersion.
        if (!skipSuper) // if super already read, skip here.
            super.readExternal(input);

        searchCriteria = (wt.xml.XMLLob) input.readObject();

        return true;
    }

    private void setCommonAttributes(KeyedEvent theEvent, Object theTarget, Object theContext) throws WTException
    {
        Assert.NON_NULL(theEvent);
        Assert.NON_NULL(theTarget);

        // Other target types leave searchCriteria unchanged.
        if (theTarget instanceof SearchHistory)
        {
            SearchHistory
                sh = (SearchHistory) theTarget;
            setSearchCriteria(sh.getXmlCriteria());
        }
    }

    @Override
    public String toString()
    {
        return CLASSNAME + ":" + "\n" + super.toString();
    }
}
