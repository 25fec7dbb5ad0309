/*
 * Gives callers the EPMEventService through a static reference and tracks three sandbox operation
 * flags: checkout, undo checkout and checkin. The flags live under fixed keys in the current
 * MethodContext, so each setter and getter must be called while a method context exists.
 * Externalization writes a single version long and reads it back, accepting either the current or
 * the old format value.
 */
package wt.epm.listeners;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.fc.EvolvableHelper;
import wt.method.MethodContext;
import wt.pds.PDSObjectInput;
import wt.services.ServiceFactory;

/**
 * Helper class for the EPMEventService interface.
 *
 */

public class EPMEventServiceHelper implements Externalizable {

   private static final String RESOURCE = "wt.epm.listeners.listenersResource";
   /**
    * Used in the InvalidClassException message when a stream carries an unknown version.
    */
   private static final String CLASSNAME = EPMEventServiceHelper.class.getName();

   /**
    * this is a constant reference to our service provider, and can be used wherever this
    * interface is used.
   **/
   public static final EPMEventService service = (EPMEventService) ServiceFactory
      .getService(EPMEventService.class);

   // **************************************************************************************
   // Serialization
   // **************************************************************************************

    static final long serialVersionUID = 1;
    /**
     * readVersion compares the first long of a stream against these two values to pick the reader.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;
    protected static final long OLD_FORMAT_VERSION_UID = -2570233882173321248L;

    /**
     * Keys into the MethodContext. A flag is set only within the context where it was put.
     */
    private static final String SANDBOX_CHECKOUT_IN_PROGRESS = "wt.epm.EventServiceManager.SANDBOX_CHECKOUT_IN_PROGRESS";
    private static final String SANDBOX_UNDO_CHECKOUT_IN_PROGRESS = "wt.epm.EventServiceManager.SANDBOX_UNDO_CHECKOUT_IN_PROGRESS";
    private static final String SANDBOX_CHECKIN_IN_PROGRESS = "wt.epm.EventServiceManager.SANDBOX_CHECKIN_IN_PROGRESS";

    /**
     * Writes the externalization version of this class.
     *
     * @param output the stream to write ObjectOutput to.
     *
     */
    @Override
    public void writeExternal(ObjectOutput output)
       throws IOException
    {
       // Nothing but the version is written, so the whole stream is exactly one long.
       output.writeLong(EXTERNALIZATION_VERSION_UID);
    }

    /**
     * the format of the stream is a single long which is the local version of the stream
     *
     * @param input     the stream to read ObjectInput from.
     * 
     */
    @Override
    public void readExternal(ObjectInput input)
       throws IOException, ClassNotFoundException
    {
       // hasRead starts false because there is no superclass state to read first.
       readVersion(this, input, input.readLong(), false /* isBatch */, 
                      false /* no superclass */);
    }

    protected boolean readVersion(EPMEventServiceHelper obj, 
                       ObjectInput input, long localVersion, boolean isBatch, 
                       boolean hasRead)
       throws IOException, ClassNotFoundException
    {
       if (localVersion == EXTERNALIZATION_VERSION_UID) {
          return readVersion957977401221134810L(input, localVersion, hasRead);
       } else {
          // The old-format path either accepts the stream or throws.
          hasRead = readOldVersion(input, localVersion, isBatch, hasRead);
          // For persistence-layer input, a rewrite of the stored blob is requested so that it is
          // saved again in the current format.
          if (input instanceof PDSObjectInput) {
             EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
          }
          return hasRead;
       }
    }
    
    private boolean readOldVersion(ObjectInput input, long localVersion, 
                                               boolean isBatch, boolean hasRead)
       throws IOException, ClassNotFoundException
    {
       // For example, a stream value of -2570233882173321248 returns true here, while any other
       // value, such as 0, reaches the exception.
       if (localVersion == OLD_FORMAT_VERSION_UID) {
          hasRead = true;
         return hasRead;
       } else {
         throw new InvalidClassException(CLASSNAME, "Local class not compatible:"
                  + " stream classdesc externalizationVersionUID=" + localVersion
                  + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
       }               
    }

    /**
     * The current format holds no fields after the version, so there is nothing more to read and
     * it simply reports success.
     */
    private boolean readVersion957977401221134810L(ObjectInput input, 
                                           long localVersion, boolean hasRead)
       throws IOException, ClassNotFoundException
    {
       hasRead = true;
       return hasRead;
    }

    public static boolean isSandboxCheckoutInProgress() {
        Boolean inProgress = (Boolean)
            MethodContext.getContext().get(
                    SANDBOX_CHECKOUT_IN_PROGRESS);
        // A missing key reads as false, the same as Boolean.FALSE.
        return inProgress != null ? inProgress.booleanValue() : false;
    }
    
    public static boolean isSandboxUndoCheckoutInProgress() {
        Boolean inProgress = (Boolean)
            MethodContext.getContext().get(
                    SANDBOX_UNDO_CHECKOUT_IN_PROGRESS);
        return inProgress != null ? inProgress.booleanValue() : false;
    }
    
    public static boolean isSandboxCheckinInProgress() {
        Boolean inProgress = (Boolean)
            MethodContext.getContext().get(
                    SANDBOX_CHECKIN_IN_PROGRESS);
        return  inProgress != null ?  inProgress.booleanValue() : false;
    }
    
    /**
     * Setting true stores Boolean.TRUE; setting false removes the key, which
     * isSandboxCheckoutInProgress then reports as false.
     */
    public static void  setSandboxCheckoutInProgress( final boolean inProgress) {
        if (inProgress) {
            MethodContext.getContext().put(
                    SANDBOX_CHECKOUT_IN_PROGRESS,
                    Boolean.TRUE
            );
        } else {
            MethodContext.getContext().remove(
                    SANDBOX_CHECKOUT_IN_PROGRESS
            );
        }
    }
    
    /**
     * Same put-or-remove pattern as the checkout flag, read back by
     * isSandboxUndoCheckoutInProgress.
     */
    public static void  setSandboxUndoCheckoutInProgress( final boolean inProgress) {
        if (inProgress) {
            MethodContext.getContext().put(
                    SANDBOX_UNDO_CHECKOUT_IN_PROGRESS,
                    Boolean.TRUE
            );
        } else {
            MethodContext.getContext().remove(
                    SANDBOX_UNDO_CHECKOUT_IN_PROGRESS
            );
        }
    }
    
    /**
     * Same put-or-remove pattern, read back by isSandboxCheckinInProgress. A flag left set stays
     * visible to later calls in the same context until it is cleared.
     */
    public static void  setSandboxCheckinInProgress( final boolean inProgress) {
        if (inProgress) {
            MethodContext.getContext().put(
                    SANDBOX_CHECKIN_IN_PROGRESS,
                    Boolean.TRUE
            );
        } else {
            MethodContext.getContext().remove(
                    SANDBOX_CHECKIN_IN_PROGRESS
            );
        }
    }
}
