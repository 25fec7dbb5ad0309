/*
 * Carries the print requests from a SentToPrintEvent into a notification delegate, serializes them
 * and renders them as text. initialize runs the base-class setup first. It then copies the event's
 * list through setCommonAttributes, but only if common attributes were uninitialized when the call
 * began. writeExternal and readExternal share one stream layout: a version long, the base-class
 * data, then the list as a single object.
 */
package wt.events.eventNotificationDelegates;

import wt.events.KeyedEvent;
import wt.fc.collections.WTCollection;
import wt.representation.SentToPrintEvent;
import wt.util.Assert;
import wt.util.WTException;

public class SentToPrintEventNotificationDelegate extends StandardEventNotificationDelegate
        implements java.io.Externalizable
{
    /**
     * toString reads each entry as at least four strings, in the order representation, file,
     * printer, copies; the list stays null until a setter or initialize fills it.
     */
    private java.util.List<String[]> filesSentToPrint = null;

    @SuppressWarnings("deprecation")
    private static final long serialVersionUID = 1L;
    /**
     * writeExternal writes this value first and readExternal compares against it; any other value
     * in the stream makes reading fail before base-class data is read.
     */
    private static final long EXTERNALIZATION_VERSION_UID =
                                               (7017409150683730956L);

    public SentToPrintEventNotificationDelegate()
    {
        super();
    }

    public java.util.List<String[]> getFilesSentToPrint()
    {
        return filesSentToPrint;
    }

    public void setFilesSentToPrint(java.util.List<String[]> filesSentToPrint)
    {
        this.filesSentToPrint = filesSentToPrint;
    }

    protected boolean isCachingObjectAttributeValues()
    {
        return false;
    }

    protected void cacheObjectAttributeValuesForDelegate(
        final WTCollection objects,
        final DelegateObjectAttributeValuesCache objectAttrValsCache)
    {
        // Note: This method is a no-op when isCachingObjectAttributeValues()
        // is false.  Nothing is required to be cached.
    }

    public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException
    {
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
        // The list is written as one object, so readExternal must read it right after the
        // base-class data for the order to match.
        output.writeObject(getFilesSentToPrint());
    }

    public void readExternal(java.io.ObjectInput input) throws java.io.IOException,
                                                              java.lang.ClassNotFoundException
    {
        // Only the single version written by writeExternal is accepted; any other value throws
        // InvalidClassException naming both numbers.
        long readExternalVersion = input.readLong();
        if (readExternalVersion == EXTERNALIZATION_VERSION_UID)
        {
            super.readExternal(input);
            setFilesSentToPrint(
                    (java.util.List<String[]>)input.readObject());
        }
        else
        {
            throw new java.io.InvalidClassException(
                      SentToPrintEventNotificationDelegate.class.getName(),
                      "Local class not compatible: " +
                      "stream classdesc externalizationVersionUID=" +
                      readExternalVersion +
                      " local class externalizationVersionUID=" +
                      EXTERNALIZATION_VERSION_UID);
        }
    }

    public void initialize(final KeyedEvent event,
                           final Object target,
                           final DelegateInitializeOperation delegateInitializeOperation)
                             throws WTException
    {
        // Same as the four-argument form, with no attribute cache; this delegate does not fill
        // one.
        initialize(event, target, delegateInitializeOperation, null);
    }

    public void initialize(final KeyedEvent event,
                           final Object target,
                           final DelegateInitializeOperation delegateInitializeOperation,
                           final DelegateObjectAttributeValuesCache objectAttrValsCache)
                             throws WTException
    {
        // A null event or operation makes the whole call a no-op, including the base-class
        // initialization.
        if (event != null && delegateInitializeOperation != null)
        {
            // Read before super.initialize so the check reflects the state on entry; the list is
            // copied only when common attributes were not yet initialized at that point.
            final boolean wasCommonAttrsInitialized =
                                 this.isCommonAttributesInitialized();

            // routine initializations...
            super.initialize(event,
                             target,
                             delegateInitializeOperation,
                             objectAttrValsCache);

            // initialize the parts of the delegate
            // whose values are independent of the notification target...

            if (!wasCommonAttrsInitialized)
            {
                this.setCommonAttributes(event,
                                         target,
                                         null);
            }
        }
    }

    private void setCommonAttributes(final KeyedEvent event,
                                     final Object targetObject,
                                     final Object targetObjectExtendedState)
                                       throws WTException
    {
        Assert.NON_NULL(event);
        Assert.NON_NULL(targetObject);

        // A ClassCastException follows if the event is not a SentToPrintEvent.
        final SentToPrintEvent sentToPrint = (SentToPrintEvent) (Object) event;
        this.setFilesSentToPrint(
                sentToPrint.getFilesSentToPrint());
    }

    public String toString()
    {
        StringBuilder str = new StringBuilder(
                SentToPrintEventNotificationDelegate.class.getName());
        str.append(':');

        if (getFilesSentToPrint() != null)
        {
            for (String[] fileToPrint : getFilesSentToPrint())
            {
                // Each entry needs at least four elements or an ArrayIndexOutOfBoundsException is
                // thrown; for {"r1","a.pdf","p1","2"} the line reads [rep: <r1> file: <a.pdf>
                // printer: <p1> copies: <2>].
                str.append("\n     [")
                   .append("rep").append(": <").append(fileToPrint[0]).append("> ")
                   .append("file").append(": <").append(fileToPrint[1]).append("> ")
                   .append("printer").append(": <").append(fileToPrint[2]).append("> ")
                   .append("copies").append(": <").append(fileToPrint[3]).append(">]\n");
            }
        }

        // Base-class text follows the list, so a null list gives just the class name, a colon and
        // the base text.
        str.append(super.toString());

        return str.toString();
    }
}
