/*
 * Builds the localized, human-readable description of a PDM checkout audit event. It draws on
 * three stored properties: the source context path, the source folder path and the identity of the
 * checked-out object. getDisplay reads the locale from the current WTContext and fills one
 * localized message per property that is present, joining the sections with blank lines. New
 * instances come from the static factory, which runs initialize() before returning.
 */
package wt.audit.eventinfo;

import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.OracleTableSize;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.util.Locale;

import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTMessage;

@GenAsPersistable(superClass = AbstractEventInfo.class, properties = {@GeneratedProperty(name = "PDMCheckoutFromContextPath", type = String.class, javaDoc = "PDMCheckout from context path."),
        @GeneratedProperty(name = "PDMCheckoutFromFolderPath", type = String.class, javaDoc = "PDMCheckout from folder path.", constraints = @PropertyConstraints(upperLimit = 4000), columnProperties = @ColumnProperties(oracleTableSize = OracleTableSize.HUGE)),
        @GeneratedProperty(name = "PDMCheckoutObjectIdentity", type = WTMessage.class, javaDoc = "PDMCheckout object identity.")}, tableProperties = @TableProperties(tableSpaceName = "WCAUDIT", oracleTableSize = OracleTableSize.HUGE))
public class PDMCheckoutEventInfo extends _PDMCheckoutEventInfo
{
   static final long serialVersionUID = 1L;

   /**
    * Dynamically constructed display string for PDM CheckOut audit events
    * 
    * @return dynamically translated display string
    * */


   
   public String getDisplay()
   {
       // Messages follow the locale of the calling thread's context, so the same record can render
       // differently for users with different locales.
       Locale locale = WTContext.getContext().getLocale();
       StringBuffer display = new StringBuffer();
       Object params[]=null;
       String contextPath = this.getPDMCheckoutFromContextPath();
       String folderPath = this.getPDMCheckoutFromFolderPath();
       WTMessage checkoutObjectIdentity = this.getPDMCheckoutObjectIdentity();
       // Null, empty and whitespace-only context paths are skipped entirely; the path is passed as
       // the single substitution argument of its message.
       if(contextPath != null && contextPath.trim().length() > 0)
       {
           display.append(WTMessage.getLocalizedMessage(RESOURCE , "PDM_CHECKOUT_CONTEXT", new String[]{contextPath}, locale));               
       }
       // The folder section gets the same blank-check as the context path, and is separated from
       // what came before by a blank line ("\n\n").
       if(folderPath != null && folderPath.trim().length() > 0)
       {
           String folder = (WTMessage.getLocalizedMessage(RESOURCE , "PDM_CHECKOUT_FOLDER_PATH", new String[]{folderPath}, locale));               
           display.append("\n\n").append(folder);
       }
       // The identity is a WTMessage, and its toString() result is substituted as text into the
       // outer message, so there is no blank-check here, only a null check.
       if(checkoutObjectIdentity!=null)
       {
           String objectIdentity = (WTMessage.getLocalizedMessage(RESOURCE , "PDM_CHECKOUT_OBJECT_IDENTITY", new String[]{checkoutObjectIdentity.toString()}, locale));               
           display.append("\n\n").append(objectIdentity);
       }
       // If none of the three properties is present, the result is an empty string rather than
       // null.
       return display.toString();
   }
   /**
    * Null constructor creates and initializes an PDMCheckoutEventInfo object.
    *
    * @return PDMCheckoutEventInfo
    *
    * @throws wt.util.WTException
    **/
   public static PDMCheckoutEventInfo newPDMCheckoutEventInfo ()              throws WTException   {
      // Callers should use this factory rather than the bare constructor, because initialize()
      // must run on the new instance before it is returned.
      PDMCheckoutEventInfo instance = new PDMCheckoutEventInfo ();
      instance.initialize ();
      return instance;
  }

}
