package wt.audit.configaudit;

import org.apache.log4j.Logger;

import wt.access.AccessControlEvent;
import wt.fc.PersistenceManagerEvent;
import wt.log4j.LogR;
import wt.meeting.actionitem.ActionItemEvent;
import wt.org.OrganizationServicesEvent;
import wt.projmgmt.ProjMgmtServiceEvent;
import wt.projmgmt.monitor.ProjectEventType;
import wt.util.WTException;
import wt.vc.VersionControlServiceEvent;
import wt.vc.wip.WorkInProgressServiceEvent;
import wt.workflow.engine.WfEngineServiceEvent;
import wt.workflow.engine.WfEventAuditType;
import wt.workflow.forum.ForumServiceEvent;

/**
 * Tag and attribute names used in the audit configuration file, and the mapping from an entry tag
 * to the event class that builds its event key.
 */
public class EventAuditConstants
{
   private static final String RESOURCE = "wt.audit.configaudit.configauditResource";

   /** ===============setting up for reading the configuration xml file *************************************/
   // -- tag names to configure the event entries for auditing in the
   // auditconfig files; they describe the
   // type of key used for indexing the event in its appropriate service class definition

   public static final String EVENT_CONFIG = "EventConfiguration"; // parent tag
   public static final String ENABLED = "enabled"; // to enable or disable the configuration
   public static final String CONFIG_ENTRY = "ConfigEntry";
   public static final String EVENT_TARGET = "class"; // target service class or target object class
   // which is being reported on with this event
   public static final String EVENT_KEY = "eventKey";
   // if the key is not present, then the event type is used to generate it.
   public static final String EVENT_TYPE = "eventType";
   public static final String HANDLER = "handler";
   public static final String MULTI_OBJECT = "multiObject";

   public final static String KEY_ENTRY = "KeyEntry";

   // the keys that will be available once keyed events of the right implementation class
   // are set up for use in these tags.
   public final static String KEYED_EVENT_ENTRY = "KeyedEventEntry";
   public final static String PERSISTENCE_MANAGER_EVENT = "PersistenceManagerEventEntry";
   public final static String WIP_EVENT = "WIPEventEntry";
   public final static String WF_EVENT = "WfEngineEventEntry";
   public final static String VC_EVENT = "VCEventEntry";
   public final static String PROJ_MGMT_EVENT_ENTRY = "ProjectManagementEventEntry";
   public final static String PROJ_SVC_EVENT_ENTRY = "ProjectServiceEventEntry";
   public final static String ACCESS_CONTROL_EVENT_ENTRY = "AccessControlEventEntry";
   public final static String CUSTOM_EVENT_ENTRY = "CustomEventEntry";
   public final static String ACTIONITEM_EVENT = "ActionItemEventEntry";
   public final static String GROUP_EVENT = "GroupEventEntry";
   public final static String FORUM_EVENT = "ForumEventEntry";

   /**
    * KEYED_EVENT_ENTRY is not in this list. CUSTOM_EVENT_ENTRY is listed but has no branch in
    * generateTypeEventKey, so passing it there throws.
    */
   public final static String[] TYPE_LIST = { PERSISTENCE_MANAGER_EVENT, WIP_EVENT, WF_EVENT, VC_EVENT,
         PROJ_MGMT_EVENT_ENTRY, PROJ_SVC_EVENT_ENTRY, ACCESS_CONTROL_EVENT_ENTRY, ACTIONITEM_EVENT, CUSTOM_EVENT_ENTRY,
         GROUP_EVENT, FORUM_EVENT };

   /**
    * Context specific logger for code instrumentation
    *
    */
   public final static Logger logger = LogR.getLogger("wt.audit.configaudit");

   /**
    * Based on the configuration provided for the parent tag and the event
    * type, this generates the value for the eventKey that will be used for
    * generating the corresponding event key in the event's service class
    * that was requested in the config file.
    * parent tag - xml tag associated with an Event class whose static generateEventKey
    *  method takes in a String parameter; that is XXXEvent.generateEventKey(String type).
    *  This class then generates the event key for that type and returns its string representation.
    * @param parentTag the configuration tag naming the event class
    * @param type the event type
    * @param className not used
    * @return the generated event key
    * @throws WTException if the tag is not supported
    */
   public static String generateTypeEventKey(String parentTag, String type, String className) throws WTException
   {
      if (logger.isDebugEnabled())
         logger.debug(" = > generateTypeEventKey: tag = " + parentTag + ", type = " + type);
      String eventKey = null;
      // Tags are matched with equals, so matching is case-sensitive and a null parentTag throws
      // NullPointerException. Every branch assigns eventKey or throws, so a successful return
      // always comes from one of these generators.
      if (parentTag.equals(EventAuditConstants.PERSISTENCE_MANAGER_EVENT))
      {
         eventKey = PersistenceManagerEvent.generateEventKey(type);
      }
      else if (parentTag.equals(EventAuditConstants.ACCESS_CONTROL_EVENT_ENTRY))
      {
         eventKey = AccessControlEvent.generateEventKey(type);
      }
      else if (parentTag.equals(EventAuditConstants.PROJ_MGMT_EVENT_ENTRY))
      {
         // Project management entries first convert the type string with toProjectEventType.
         // Project service entries use the same event class but pass the raw string.
         eventKey = ProjMgmtServiceEvent.generateEventKey(ProjectEventType.toProjectEventType(type));
      }
      else if (parentTag.equals(EventAuditConstants.PROJ_SVC_EVENT_ENTRY))
      {
         eventKey = ProjMgmtServiceEvent.generateEventKey(type);
      }
      else if (parentTag.equals(EventAuditConstants.VC_EVENT))
      {
         eventKey = VersionControlServiceEvent.generateEventKey(type);
      }
      else if (parentTag.equals(EventAuditConstants.WF_EVENT))
      {
         // Workflow entries also convert the string to a WfEventAuditType before the key is
         // generated.
         eventKey = WfEngineServiceEvent.generateEventKey(WfEventAuditType.toWfEventAuditType(type));
      }
      else if (parentTag.equals(EventAuditConstants.WIP_EVENT))
      {
         eventKey = WorkInProgressServiceEvent.generateEventKey(type);
      }
      
      else if (parentTag.equals(EventAuditConstants.ACTIONITEM_EVENT))
      {
          eventKey = ActionItemEvent.generateEventKey(type);
      }
      else if (parentTag.equals(EventAuditConstants.GROUP_EVENT))
      {
          eventKey = OrganizationServicesEvent.generateEventKey(type);
      }
      else if (parentTag.equals(EventAuditConstants.FORUM_EVENT))
      {
          // This generator takes the event class explicitly as well as the type string.
          eventKey = ForumServiceEvent.generateEventKey(ForumServiceEvent.class, type);
      }
      else
      {
         // Any tag without a branch above ends here. The message arguments are the unmatched tag
         // and the configuration file name.
         Object[] args = { parentTag, AuditLogProperties.AUDIT_CONFIG_FILE };
         throw new WTException(RESOURCE, "3", args);
      }
      if (logger.isDebugEnabled())
         logger.debug("   generateTypeEventKey - OUT: " + eventKey);
      return eventKey;
   }
}
