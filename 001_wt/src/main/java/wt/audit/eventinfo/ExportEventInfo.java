/*
 * Stores where an exported object came from: the workspace, the master's context path, the context
 * path and the folder path. Each non-blank value is rendered as a localized message. Only the
 * folder path has a declared upper limit, 4000, and a huge column size; the annotation sets no
 * constraint on the other three.
 */
package wt.audit.eventinfo;

import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.OracleTableSize;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.util.Locale;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTMessage;

/**
 *
 * The ExportEventInfo records the fields associated with export events.
 *
 */
@GenAsPersistable(superClass=AbstractEventInfo.class,
		 properties= {
         @GeneratedProperty(name="exportedFromWorkspace",
            type=String.class, javaDoc="workspace name of object export."),    
         @GeneratedProperty(name="contextPathOfMaster",
            type=String.class, javaDoc="The context path of the master."),
         @GeneratedProperty(name="exportedFromContextPath",
            type=String.class, javaDoc="Exported from context path."),
         @GeneratedProperty(name="exportedFromFolderPath",
            type=String.class, javaDoc="Exported from folder path.",
            constraints=@PropertyConstraints(upperLimit = 4000),
            columnProperties = @ColumnProperties(oracleTableSize = OracleTableSize.HUGE)) },

		 tableProperties=@TableProperties(tableSpaceName = "WCAUDIT",
                                      oracleTableSize = OracleTableSize.HUGE))

public class ExportEventInfo extends _ExportEventInfo {
    private static final Logger logger = LogR.getLogger("wt.audit");
    static final long serialVersionUID = 1;

  /**
 *
 * Constructs a ExportEventInfo object using the default constructor.
 **/

   public ExportEventInfo()
   {
   }

/**
 * Gets a formatted string containing the object members
 **/

  public String getDisplay()
  {
     StringBuffer payload = new StringBuffer();
     String exportedFromWorkspace = null;
     String contextPathOfMaster = null;

     exportedFromWorkspace = getExportedFromWorkspace();
     contextPathOfMaster = getContextPathOfMaster();
     String exportedFromContextPath = getExportedFromContextPath();
     String exportedFromFolderPath = getExportedFromFolderPath();

     // The locale of the current context is used for every message below.
     Locale l = WTContext.getContext().getLocale();

     // Each field is added only when it is non-null and non-blank, and its value is the single
     // argument of that field's message key.
     if(exportedFromWorkspace != null && exportedFromWorkspace.trim().length() > 0) {
        String fromWorkspace = WTMessage.getLocalizedMessage("wt.audit.eventinfo.eventinfoResource", "EXPORTED_FROM_WORKSPACE", new String[] {exportedFromWorkspace}, l);
        payload.append(fromWorkspace);
        // A blank line separates entries. For example, with only the workspace and folder path
        // set, the result is the workspace message, "\n\n", then the folder message. If the folder
        // path is blank, the output ends with "\n\n".
        payload.append("\n\n");
     }
     
     if(contextPathOfMaster != null && contextPathOfMaster.trim().length() > 0) {
        String contextPathofMaster = WTMessage.getLocalizedMessage("wt.audit.eventinfo.eventinfoResource", "CONTEXT_PATH_OF_MASTER", new String[] {contextPathOfMaster}, l);
        payload.append(contextPathofMaster);
        payload.append("\n\n");
     }

     if(exportedFromContextPath != null && exportedFromContextPath.trim().length() > 0) {
        String fromContextPath = WTMessage.getLocalizedMessage("wt.audit.eventinfo.eventinfoResource", "EXPORTED_FROM_CONTEXT_PATH", new String[] {exportedFromContextPath}, l);
        payload.append(fromContextPath);
        payload.append("\n\n");
     }

     if(exportedFromFolderPath != null && exportedFromFolderPath.trim().length() > 0) {
        String fromFolderPath = WTMessage.getLocalizedMessage("wt.audit.eventinfo.eventinfoResource", "EXPORTED_FROM_FOLDER_PATH", new String[] {exportedFromFolderPath}, l);
        payload.append(fromFolderPath);
     }
     return payload.toString();
  }

  /**
   * Creates a ExportEventInfo object.
   * @return new ExportEventInfo object initialized
   **/
  public static ExportEventInfo newExportEventInfo() throws WTException
  {
    ExportEventInfo instance = new ExportEventInfo();
    // The factory runs initialize before returning the instance.
    instance.initialize();
    return instance;
  }
}
