/*
 * Renders a localized description of a share audit event, meaning an object being shared into a
 * folder or having that share removed. The text depends on the stored opcode, target folder path
 * and target context path. If an opcode is present, the heading is taken from it and the context
 * path is appended. If no opcode is present, the event is shown as an add. In that case the
 * audited object's name is looked up through the audit record's target and appended to the folder
 * path. Both branches end by appending the folder line when a non-blank folder path remains.
 */
package wt.audit.eventinfo;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.OracleTableSize;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.util.Locale;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.audit.AuditRecord;
import wt.events.eventNotificationDelegates.EventNotificationDelegateFactory;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.log4j.LogR;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTMessage;

@GenAsPersistable(superClass = AbstractEventInfo.class, properties = {@GeneratedProperty(name = "toFolderPath", type = String.class, javaDoc = "Shared to folder path.", constraints = @PropertyConstraints(upperLimit = 4000)),
        @GeneratedProperty(name = "toContextPath", type = String.class, javaDoc = "Shared to context path."),
        @GeneratedProperty(name = "opcode", type = String.class, javaDoc = "Indicates whether the object gets shared or the share gets removed.")}, tableProperties = @TableProperties(tableSpaceName = "WCAUDIT", oracleTableSize = OracleTableSize.HUGE))
public class ShareEventInfo extends _ShareEventInfo
{
   // Shared audit logger, used only to warn when the audited object's name cannot be resolved.
   private static final Logger logger = LogR.getLogger("wt.audit");
   static final long serialVersionUID = 1L;
   /**
    * Dynamically constructed display string for ShareEvent audit events
    * 
    * @return dynamically translated display string
    * */
   public String getDisplay()
   {
       Locale locale = WTContext.getContext().getLocale();
       StringBuffer display = new StringBuffer();
       String operation = null;
       String folderPath = null;
       String opcode = this.getOpcode();
       folderPath = this.getToFolderPath();
       if (opcode != null)
       {
           // The opcode comparison ignores case, so "add_share" and "ADD_SHARE" both select the
           // add heading.
           if (opcode.compareToIgnoreCase("ADD_SHARE") == 0)
           {
               operation = WTMessage.getLocalizedMessage(RESOURCE , "ADD_SHARE", null, locale);
           }
           else if (opcode.compareToIgnoreCase("REMOVE_SHARE") == 0)
           {
               operation = WTMessage.getLocalizedMessage(RESOURCE , "REMOVE_SHARE", null, locale);
           }
           display.append(operation);
           display.append("\n\n");
           // The context-path line appears only on the opcode branch. Records without an opcode
           // never show a context path.
           String cPath = this.getToContextPath();
           if (cPath != null && cPath.trim().length() > 0)
           {
                String scontext = WTMessage.getLocalizedMessage(RESOURCE , "SHARED_TO_CONTEXT_PATH", null, locale);
                display.append(scontext + " " + cPath);
                display.append("\n\n");
           }
       }
       else
       {
           // With no opcode, the heading is always the add-share message.
           display.append (WTMessage.getLocalizedMessage(RESOURCE , "ADD_SHARE", null, locale) );
           display.append("\n\n");
           // Walks from this info to its audit record, then to that record's target reference,
           // then to the persisted object, so that object's display name can be appended to the
           // folder path.
           AuditRecord theAuditRecord = (wt.audit.AuditRecord) recordReference.getObject();
           ObjectReference targetObjReference = theAuditRecord.getTargetReference();
           Persistable auditedObj = targetObjReference.getObject();
           String theName = null;
            try {
                theName = EventNotificationDelegateFactory.getInstance().getObjectName(auditedObj);
                if (folderPath != null)
                {
                    // The name is appended only when there is a folder path. For example,
                    // "/Default/Docs" with object name "Part1" becomes "/Default/Docs/Part1".
                    folderPath = folderPath+ "/" +theName;
                }
            } catch (WTException e)
            {
                if(logger.isEnabledFor(Level.WARN))
                {
                    logger.warn("Cannot determine object name for "+auditedObj + ". Error: " + e.getMessage());
                }
            }
       }
       // A null or blank folder path omits the folder line. The line is the localized label, a
       // space, then the path.
       if (folderPath != null && folderPath.trim().length() > 0)
       {
            String sfolder = WTMessage.getLocalizedMessage(RESOURCE , "160", null, locale);
            display.append(sfolder + " " + folderPath);
       }
       return display.toString();
   }
   /**
    * Null constructor creates and initializes an ShareEventInfo object.
    *
    * @return ShareEventInfo
    *
    * @throws wt.util.WTException
    **/
   public static ShareEventInfo newShareEventInfo ()              throws WTException   {
      // Use this factory instead of the constructor, because initialize() must be called on the
      // new instance before use.
      ShareEventInfo instance = new ShareEventInfo ();
      instance.initialize ();
      return instance;
  }
}
