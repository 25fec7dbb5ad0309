/*
 * Records organization and team role events for audit: persistEvent lets the parent create the
 * audit record, then stores one ModifyOrgRoleEventInfo for each role carried by an
 * NmOrganizationServiceEvent or ContainerTeamServiceEvent, all inside one transaction that is
 * rolled back when commit is not reached. Externalization writes a version long before the
 * parent's state. Reading takes the current version directly and sends any other value through
 * readOldVersion, which hands it to the parent's reader and, for PDSObjectInput, asks
 * EvolvableHelper to rewrite the stored object.
 */
package wt.audit.configaudit;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Iterator;

import wt.audit.AuditRecord;
import wt.audit.eventinfo.ModifyOrgRoleEventInfo;
import wt.events.KeyedEvent;
import wt.fc.EvolvableHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.inf.team.ContainerTeamServiceEvent;
import wt.inf.team.NmOrganizationServiceEvent;
import wt.pds.PDSObjectInput;
import wt.pom.PersistentObjectManager;
import wt.pom.Transaction;
import wt.project.Role;
import wt.util.WTException;
import wt.util.WTProperties;

public class OrganizationRoleEventRecorder extends DefaultAuditEventRecorder implements Externalizable {

    private static final String RESOURCE = "wt.audit.configaudit.configauditResource";
    
    private static final String CLASSNAME = OrganizationRoleEventRecorder.class.getName();
    private static final boolean VERBOSE;
    
    
	static {
		try {
			// Read once at class load from wt.audit.verbose with false as default; any failure is
			// printed and rethrown as ExceptionInInitializerError, so the class then cannot be
			// loaded.
			VERBOSE = ((Boolean) WTProperties.getLocalProperties().getProperty("wt.audit.verbose", false)).booleanValue();
		} catch (Throwable ex) {
			ex.printStackTrace(System.err);
			throw new ExceptionInInitializerError(ex);
		}
	}
    
    static final long serialVersionUID = 1L;

    public static final long EXTERNALIZATION_VERSION_UID = 1291886413086335401L;
    
    /**
     * A stream version for which readOldVersion reads nothing further and reports success.
     */
    protected static final long OLD_FORMAT_VERSION_UID = 6392481403637841670L;
    
    @Override
	public void writeExternal(ObjectOutput output) throws IOException {
    	output.writeLong(EXTERNALIZATION_VERSION_UID);
    	super.writeExternal(output);
    }

    @Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
    	long readExternalVersion = input.readLong();
    	// Top-level read: neither chained nor skipping, so the matched format is actually loaded
    	// into this object.
    	readVersion(this, input, readExternalVersion, false, false);
    }
    
    protected boolean readVersion(OrganizationRoleEventRecorder obj, ObjectInput input, long readExternalVersion, boolean chained, boolean skip)
			throws IOException, ClassNotFoundException {
		if (readExternalVersion == EXTERNALIZATION_VERSION_UID) {
			return readVersion1291886413086335401L(input, readExternalVersion, skip);
		} else {
			// Any version other than the current one goes through the old-format reader, and
			// PDSObjectInput reads are then marked for rewrite so the object is stored again.
			boolean rc = readOldVersion(input, readExternalVersion, chained, skip);
			if (input instanceof PDSObjectInput)
				EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
			return rc;
		}
	}
    
    private boolean readOldVersion(ObjectInput input, long readExternalVersion, boolean chained, boolean skip) throws IOException,
			ClassNotFoundException {
    	boolean rc = true;
		// When skip is set, an unknown version is an error instead of being handed to the parent.
		if (readExternalVersion != OLD_FORMAT_VERSION_UID) {
			if (skip)
				throw new InvalidClassException(CLASSNAME,
						"Local class not compatible: "
								+ "stream classdesc externalizationVersionUID="
								+ readExternalVersion + " local class externalizationVersionUID="
								+ EXTERNALIZATION_VERSION_UID);
			// Lets the parent read its own state for this version and report whether it succeeded.
			rc = super.readVersion(this, input, readExternalVersion, false, false);
			// continue with the next version entry in the stream
			if (rc && !chained && readExternalVersion != -5926240337116637204L) {
				// After the parent's read succeeds, one more version long is taken from the
				// stream, unless the version just read equals the constant in the condition. That
				// version is matched in skip mode, which checks it without reading parent data
				// again; an unknown value there throws InvalidClassException.
				readExternalVersion = input.readLong();
				readVersion(this, input, readExternalVersion, false, true);
			}
		}
		return rc;
	}
    
    /**
     * This method will persist a ModifyOrgRoleEventInfo object for each 
     * role of the event into disks
     * 
     */
    @Override
    protected AuditRecord persistEvent(KeyedEvent kEv) throws WTException {
        ArrayList roles = null;
        Role role = null;
        ModifyOrgRoleEventInfo m = null;
        WTCollection nmOrgRoleColl = null;
        AuditRecord ar = null;
        AuditRecord finalAr = null;

        if (logger.isDebugEnabled())
            logger.debug(">> OrganizationRoleEventRecorder.persistEvent: " + kEv.getEventType());

        Transaction tx = new Transaction();
        try {
        	tx.start();
            // The parent persists first so that ar exists before the role infos are linked to it.
            ar = super.persistEvent(kEv);
            
            if (kEv instanceof NmOrganizationServiceEvent) {
                roles = ((NmOrganizationServiceEvent) kEv).getRoles();
            }
            else if (kEv instanceof ContainerTeamServiceEvent) {
                roles = ((ContainerTeamServiceEvent) kEv).getRoles();
            }
            
            finalAr = ar;
            
            // Sized to the role count; each role gets one info object, all tied to the same audit
            // record and to its domain.
            nmOrgRoleColl = new WTArrayList(roles.size());
            for (Iterator i = roles.iterator(); i.hasNext();) {
                role = (Role) i.next();
                
                m = ModifyOrgRoleEventInfo.newModifyOrgRoleEventInfo();
                m.setRole(role);                        
                m.setRecord(finalAr);
                m.setDomainRef(ar.getDomainRef());
                nmOrgRoleColl.add(m);
            }
           
            // All role infos are stored by one insert call inside the transaction.
            PersistentObjectManager.getPom().insert(nmOrgRoleColl, null, null);

            tx.commit();
            // Clearing tx after commit keeps the finally block from rolling back committed work.
            tx = null;
            logger.debug("<< OrganizationRoleEventRecorder.persistEvent");        
            return ar;
        } 
        catch (wt.util.WTPropertyVetoException ipve) {
            throw new WTException(ipve);
        } 
        finally {
            if (tx != null) {
            	tx.rollback();
            }
        }
    }
    
    private boolean readVersion1291886413086335401L(ObjectInput input, long readExternalVersion, boolean skip) throws IOException,
	ClassNotFoundException {
	// In skip mode only the version has been checked and nothing more is consumed from the stream.
	if (!skip)
		super.readExternal(input);
	return true;
	}
}
