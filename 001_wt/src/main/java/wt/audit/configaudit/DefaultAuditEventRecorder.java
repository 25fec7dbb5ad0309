/*
 * Builds and stores AuditRecord rows for audit events, taking their fields from the event's
 * notification delegate. persistEvent and persistMultiObjectEvent each open a Transaction with
 * access enforcement off and call createAuditEvent for each target. They insert the result, then
 * dispatch a vetoable SET_ADDN_USER_ATTRIBUTES OrganizationServicesEvent carrying the new records
 * before committing. createAuditEvent copies header data, localized messages and delegate
 * attributes into the record and resolves its domain reference. Externalization writes a version
 * number ahead of the parent's data; readVersion and readOldVersion accept the current number, the
 * old one, or a parent-level version, and ask for blobbed objects read in an older format to be
 * rewritten.
 */
package wt.audit.configaudit;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import wt.admin.AdminDomainRef;
import wt.audit.AuditHelper;
import wt.audit.AuditRecord;
import wt.audit.StandardAuditService;
import wt.events.KeyedEvent;
import wt.events.eventNotificationDelegates.StandardEventNotificationDelegate;
import wt.events.eventNotificationDelegates.StandardEventNotificationDelegateHeader;
import wt.fc.EvolvableHelper;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.lifecycle.State;
import wt.org.OrganizationServicesEvent;
import wt.pds.PDSObjectInput;
import wt.pom.PersistentObjectManager;
import wt.pom.Transaction;
import wt.services.ServiceFactory;
import wt.session.SessionServerHelper;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;

public class DefaultAuditEventRecorder extends AbstractAuditEventRecorder
        implements Externalizable
{
    /**
     * Used as the class name in InvalidClassException messages.
     */
    private static final String CLASSNAME = DefaultAuditEventRecorder.class.getName();
    static final long serialVersionUID = 1L;

    //External  version UID
    public static final long EXTERNALIZATION_VERSION_UID = -5926240337116637204L;

    /**
     * Version accepted without reading any further data; CopyEventRecorder writes this same value
     * as its own prefix.
     */
    protected static final long OLD_FORMAT_VERSION_UID = 1291886413086335401L;

    
	public DefaultAuditEventRecorder() {
	}
	
    /**
     * Loads the local properties when the class is initialized. Any failure is printed and
     * rethrown as ExceptionInInitializerError, so the class cannot be used.
     */
    static
    {
      try
      {
        WTProperties.getLocalProperties();
      }
      catch (Throwable t) {
        t.printStackTrace(System.err);
        throw new ExceptionInInitializerError(t);
      }
    }

    public void writeExternal(ObjectOutput output)
    	throws IOException
    {
      // The version goes first so readExternal can choose how to read the rest.
      output.writeLong(EXTERNALIZATION_VERSION_UID);
      super.writeExternal(output);
    }

    public void readExternal(ObjectInput input)
      throws IOException, ClassNotFoundException
    { 
      // calledSuper and skip start false, so the parent's data is read normally.
      readVersion(this, input, input.readLong(), false, false);
    }

    /**
     * Dispatches on the version read from the stream. The current version reads the parent's data
     * unless skip is set. Any other version goes through readOldVersion; when the input is a
     * PDSObjectInput, the object is also flagged so it is stored again in the current format.
     */
    protected boolean readVersion(DefaultAuditEventRecorder thisObject, ObjectInput input, long version, boolean calledSuper, boolean skip)
      throws IOException, ClassNotFoundException
    {
      if (version == EXTERNALIZATION_VERSION_UID)
        return readVersion_5926240337116637204L(input, version, skip);
      boolean result = readOldVersion(input, version, calledSuper, skip);
      if ((input instanceof PDSObjectInput))
        EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
      return result;
    }

    private boolean readOldVersion(ObjectInput input, long version, boolean calledSuper, boolean skip)
      throws IOException, ClassNotFoundException
    {
      boolean result = true;
      // The old format carries nothing after its version, so reading stops here.
      if (version == OLD_FORMAT_VERSION_UID) {
        result = true;
      }
      else {
        // With skip set, an unknown version is rejected instead of being passed to the parent.
        if (skip) {
          String exceptionText = "Local class not compatible: stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID;

          throw new InvalidClassException(CLASSNAME, exceptionText);
        }

        // The version may be one the parent understands, in which case the parent reads its own
        // data.
        result = super.readVersion(this, input, version, false, false);
        // After the parent succeeds, another version number follows in the stream unless
        // calledSuper is set or the version is the one excluded here. It is read with skip true,
        // so it must be the current or the old format number, and either is accepted without
        // reading more. Any other number throws InvalidClassException.
        if ((result) && (!calledSuper) && (version != 957977401221134810L)) {
          readVersion(this, input, input.readLong(), false, true);
        }
      }
      return result;
    }
  
  
	  /**
	   * Inserts one AuditRecord for the event target and returns it. The vetoable organization
	   * event is dispatched inside the same transaction. A WTPropertyVetoException from that
	   * dispatch is rethrown as WTException and, since t is still set, the inserted record is
	   * rolled back.
	   */
	  protected AuditRecord persistEvent(KeyedEvent event)
	    throws WTException {
		  Persistable object = (Persistable)event.getEventTarget();
		  
		  if (logger.isInfoEnabled()) {
		      logger.info("=> DefaultAuditEventRecorder.persistEvent: " + event.getEventType()
		                  + ", object = " + AuditHelper.getOid(object));
		    }  
		  
		  Transaction t = new Transaction();
		  AuditRecord record = null;
		  // Previous enforcement flag, restored in finally whatever the outcome.
		  boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
    
		  try {
			  t.start();
      
			  StandardEventNotificationDelegate sendt = (StandardEventNotificationDelegate)event.getEventNotificationDelegate(object, 2);
			  logger.info("Single Object Event Delegate for eventKey: " + event.getEventKey() + "; targetObject: " + object + "--\n" + sendt);

			  record = createAuditEvent(sendt, object);
			  PersistentObjectManager.getPom().insert(record, null, null);
	      
			  try {
				  OrganizationServicesEvent orgEvent = new OrganizationServicesEvent("SET_ADDN_USER_ATTRIBUTES", record);
	
				  StandardAuditService auditService = (StandardAuditService)ServiceFactory.getManagerImpl(AuditHelper.service);
				  auditService.getManagerService().dispatchVetoableEvent(orgEvent, orgEvent.getEventKey());
			  }
			  catch (WTPropertyVetoException e)
			  {
				  throw new WTException(e);
			  }
      
			  t.commit();
			  // Clearing t after commit keeps the finally block from rolling back.
			  t = null;

			  if (logger.isDebugEnabled()) {
				  logger.debug("   persistEvent - OUT: " + AuditHelper.getOid(record));
			  }

			  return record;
		  }
		  finally {
			  if (t != null) {
				  t.rollback();
			  }

			  SessionServerHelper.manager.setAccessEnforced(enforce);
		  }
	  }

	  /**
	   * Builds one AuditRecord per persistable in col, or in the collection derived from the event
	   * target when col is null. It inserts them in one batch and dispatches one organization
	   * event for the whole batch. An empty target set returns an empty collection with no insert
	   * and no event. Every exception thrown inside, WTException included, is rethrown wrapped in
	   * a new WTException after rollback.
	   */
	  protected WTCollection persistMultiObjectEvent(KeyedEvent event, WTCollection col)
	          throws WTException
	        {
	          if (logger.isInfoEnabled()) {
	            logger.info("=> persistMultiObjectEvent: " + event.getEventType());
	          }
	          WTCollection rtnCol = new WTArrayList();

	          Transaction t = new Transaction();
	          boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
	          try
	          {
	            t.start();
	            WTCollection targets = null;
	            if (col == null)
	            {
	              Object eventTarget = event.getEventTarget();
	              targets = AuditHelper.getTargetCollection(eventTarget);
	            }
	            else {
	              targets = col;
	            }
	            if (logger.isInfoEnabled()) {
	              logger.info("   targets = " + showCollection(targets));
	            }
	            for (Iterator i = targets.persistableIterator(); i.hasNext(); ) {
	              Persistable pe = (Persistable)i.next();
	              StandardEventNotificationDelegate sendt = (StandardEventNotificationDelegate)event.getEventNotificationDelegate(pe, 2);

	              logger.info("Multi Object Event Delegate for eventKey: " + event.getEventKey() + "; targetObject type: " + pe.getClass() + "--\n" + sendt);

	              rtnCol.add(createAuditEvent(sendt, pe));
	            }

	            if (!rtnCol.isEmpty()) {
	              PersistentObjectManager.getPom().insert(rtnCol, null, null);
	              try
	              {
	                OrganizationServicesEvent orgEvent = new OrganizationServicesEvent("SET_ADDN_USER_ATTRIBUTES", rtnCol);

	                StandardAuditService auditService = (StandardAuditService)ServiceFactory.getManagerImpl(AuditHelper.service);
	                auditService.getManagerService().dispatchVetoableEvent(orgEvent, orgEvent.getEventKey());
	              }
	              catch (WTPropertyVetoException e)
	              {
	                throw new WTException(e);
	              }

	            }
	            else if (logger.isDebugEnabled()) {
	              logger.debug("There isn't any event target so that no AuditRecord has been created .");
	            }
	            t.commit();
	            t = null;

	            if (logger.isDebugEnabled()) {
	              logger.debug("   persistMultiObjectEvent - OUT: " + showCollection(rtnCol));
	            }
	          }catch (Exception e){
	        	  throw new WTException(e);
	          }
	          finally {
	            if (t != null) {
	              t.rollback();
	            }

	            SessionServerHelper.manager.setAccessEnforced(enforce);
	          }

	          // Reached only after a successful commit, since every failure leaves through the
	          // catch.
	          return rtnCol;
	  }

	   /**
	    * Fills a new, not yet persisted record from deleg; object becomes the target reference, or
	    * null when object is null. When the header is null, the header fields, event label and
	    * transaction description are left unset. Lifecycle state, target identity and target type
	    * are set only when the delegate supplies them.
	    */
	   protected AuditRecord createAuditEvent(StandardEventNotificationDelegate deleg, Persistable object)
	      throws WTException
	    {
	      AuditRecord rtnAR = AuditRecord.newAuditRecord();
	      StandardEventNotificationDelegateHeader header = deleg.getHeader();
	      Locale wtLocale = WTContext.getContext().getLocale();
	      try
	      {
	        if (header != null) {
	          rtnAR.setEventKey(header.getEventKey());
	          rtnAR.setEventTime(header.getDateTime());
	          rtnAR.setIPAddress(header.getIpAddress());
	          rtnAR.setUserID(header.getUserID());
	          rtnAR.setUserName(header.getUserName());
	          rtnAR.setUserOrgName(header.getUserOrganizationName());

	          // Messages are localized to the context locale and joined with newlines, skipping
	          // null entries. Example: [A, B] gives "A\nB"; since the separator depends only on
	          // whether another entry follows, [A, null] gives "A\n". A null or empty list gives
	          // an empty string.
	          ArrayList desc = header.getTransactionDescription();
	          StringBuffer comment = new StringBuffer();
	          if (desc != null) {
	            WTMessage message = null;
	            for (Iterator i = desc.iterator(); i.hasNext(); ) {
	              message = (WTMessage)i.next();
	              if (message != null) {
	                comment.append(message.getLocalizedMessage(wtLocale));
	                if (i.hasNext()) {
	                  comment.append("\n");
	                }
	              }
	            }
	          }
	          rtnAR.setTransactionDescription(comment.toString());

	          WTMessage eventLabel = header.getEventLabel();
	          if (eventLabel != null) {
	            rtnAR.setEventLabel(eventLabel.getLocalizedMessage(wtLocale));
	          }
	        }

	        rtnAR.setAppContainerID(deleg.getApplicationContainerID());
	        rtnAR.setAppContainerName(deleg.getApplicationContainerName());
	        rtnAR.setBranchID(deleg.getBranchID());
	        rtnAR.setDomainPath(deleg.getDomainPath());
	        rtnAR.setFolderPath(deleg.getFolderPath());
	        String state = deleg.getState();
	        if (state != null) {
	          rtnAR.setLifecycleState(State.toState(state).getDisplay());
	        }
	        rtnAR.setMasterID(deleg.getMasterID());
	        rtnAR.setTargetID(deleg.getObjectID());

	        WTMessage identity = deleg.getObjectIdentity();
	        if (identity != null) {
	          rtnAR.setTargetIdentity(identity.getLocalizedMessage(wtLocale));
	        }
	        rtnAR.setTargetSecurityLabels(deleg.getSecurityLabels());
	        rtnAR.setTargetName(deleg.getObjectName());
	        rtnAR.setTargetNumber(deleg.getObjectNumber());

	        WTMessage targetType = deleg.getObjectType();
	        if (targetType != null) {
	          rtnAR.setTargetType(targetType.getLocalizedMessage(wtLocale));
	        }
	        rtnAR.setOrgContainerID(deleg.getOrganizationContainerID());
	        rtnAR.setOrgContainerName(deleg.getOrganizationContainerName());
	        rtnAR.setVersionID(deleg.getVersionID());
	        rtnAR.setWorkingBranchID(deleg.getWorkingBranchID());
	        rtnAR.setAppContainerTypeBranchID(deleg.getApplicationContainerTypeBranchID());
	        rtnAR.setTargetTypeBranchID(deleg.getObjectTypeBranchID());
	        if (object != null)
	          rtnAR.setTargetReference(ObjectReference.newObjectReference(object));
	        else {
	          rtnAR.setTargetReference(null);
	        }

	        ObjectIdentifier containerID = deleg.getApplicationContainerID();
	        AdminDomainRef domainref = null;
	        // The domain comes from the application container's system domain when a container ID
	        // is present.
	        if (containerID == null) {
	          domainref = null;
	        }
	        else {
	          WTContainerRef containerRef = WTContainerRef.newWTContainerRef(containerID);

	          WTContainer container = containerRef.getReferencedContainer();
	          domainref = container.getSystemDomainReference();
	        }

	        // fall back to the exchange container's domain
	        if (domainref == null) {
	          // Covers both a missing container ID and a container whose system domain is null.
	          WTContainer exchangeContainer = WTContainerHelper.service.getExchangeContainer();

	          domainref = exchangeContainer.getSystemDomainReference();
	        }
	        rtnAR.setDomainRef(domainref);

	        return rtnAR;
	      }
	      catch (WTPropertyVetoException e)
	      {
	        throw new WTException(e);
	      }
	    }
   
	    /**
	     * Current-format reader: the parent's data follows the version, and skip means the caller
	     * only needs the version checked.
	     */
	    private boolean readVersion_5926240337116637204L(ObjectInput input, long version, boolean skip)
	      throws IOException, ClassNotFoundException
	    {
	      if (!skip) {
	        super.readExternal(input);
	      }

	      return true;
	    }
   
	    /**
	     * Resolves an ObjectIdentifier from a Persistable, an ObjectIdentifier or an
	     * ObjectReference key. Null gives null, and any other type throws WTRuntimeException.
	     */
	    private ObjectIdentifier getOid(Object o)
	    {
	      if (o == null)
	        return null;
	      if ((o instanceof Persistable))
	        return PersistenceHelper.getObjectIdentifier((Persistable)o);
	      if ((o instanceof ObjectIdentifier))
	        return (ObjectIdentifier)o;
	      if ((o instanceof ObjectReference)) {
	        return (ObjectIdentifier)((ObjectReference)o).getKey();
	      }
	      throw new WTRuntimeException("Class not handled: " + o.getClass().getName());
	    }

	    /**
	     * Short label for logging: references and identifiers use toString, persistables their
	     * identifier, and anything else its class name. Only the text after the last dot is kept,
	     * so java.lang.String gives String, and text without a dot is kept whole.
	     */
	    private String getOidString(Object o)
	    {
	      if (o == null) {
	        return "null";
	      }
	      String rtnValue = null;

	      if (((o instanceof ObjectReference)) || ((o instanceof ObjectIdentifier)))
	        rtnValue = o.toString();
	      else if ((o instanceof Persistable)) {
	        rtnValue = getOid(o).toString();
	      }
	      else {
	        rtnValue = o.getClass().getName();
	      }
	      int index = rtnValue.lastIndexOf('.');
	      return rtnValue.substring(index + 1);
	    }

	    /**
	     * Bracketed, comma-separated labels for logging, such as "[A, B]"; an empty collection
	     * gives "[]".
	     */
	    protected String showCollection(Collection col)
	      throws WTException
	    {
	      StringBuffer sb = new StringBuffer();
	      sb.append("[");
	      Object obj = null;
	      Iterator it = col.iterator();
	      while (it.hasNext()) {
	        obj = it.next();
	        sb.append(getOidString(obj));
	        if (it.hasNext()) {
	          sb.append(", ");
	        }
	      }
	      sb.append("]");
	      return sb.toString();
	    }
   
}
