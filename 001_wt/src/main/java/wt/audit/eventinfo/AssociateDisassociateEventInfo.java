/*
 * Holds an audit event's part display text in partInfo and renders it as a localized label
 * followed by that text. The setter passes every value through validateValue. When a value's
 * stored length exceeds the column limit, validateValue logs a warning with a stack trace on a
 * separate truncate logger and shortens the value so it ends in an ellipsis. readVersion restores
 * partInfo after the superclass data for the single version listed in the annotation.
 */
package wt.audit.eventinfo;

import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.OracleTableSize;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.ObjectInput;
import java.util.Locale;

import org.apache.log4j.Logger;

import wt.fc.PersistenceHelper;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.log4j.LogR;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;

@GenAsPersistable(superClass = AbstractEventInfo.class,
versions = {
  -821817308374856797L
} , properties = {
  @GeneratedProperty(name = "partInfo", type = String.class, constraints = @PropertyConstraints(upperLimit = 4000), columnProperties = @ColumnProperties(oracleTableSize = OracleTableSize.HUGE), javaDoc = "The display identity of the WTPart(s).")
} , tableProperties = @TableProperties(tableSpaceName = "WCAUDIT", oracleTableSize = OracleTableSize.HUGE))
public class AssociateDisassociateEventInfo extends _AssociateDisassociateEventInfo
{

  static final long serialVersionUID = 1L;

  private static final Logger logger = LogR.getLogger("wt.audit");
  
  private static final String ELLIPSIS = "...";
  
  // This is a separate logger category, so truncation warnings can be switched on or off apart
  // from the general audit logger.
  private static final Logger truncateLogger = LogR.getLogger("wt.audit.eventinfo.truncate");
  
   public AssociateDisassociateEventInfo()
   {
      
   }

   public String getDisplay()
   {
      StringBuffer payload = new StringBuffer();
      String partInfo = getPartInfo();
      Locale l = WTContext.getContext().getLocale();

      // A null or blank partInfo yields an empty string with no label.
      if (partInfo != null && partInfo.trim().length() > 0)
      {
         String value = WTMessage.getLocalizedMessage("wt.audit.eventinfo.eventinfoResource", "220", null, l);
         payload.append(value + " " + partInfo);
      }
      return payload.toString();

   }

   public static AssociateDisassociateEventInfo newAssociateDisassociateEventInfo() throws WTException
   {
      AssociateDisassociateEventInfo instance = new AssociateDisassociateEventInfo();
      // The factory runs initialize before handing out the instance.
      instance.initialize();
      return instance;
   }

   boolean readVersion_821817308374856797L(  ObjectInput in,   long serialVersionUID,   boolean superCallMade ) throws IOException, ClassNotFoundException
   {
      // superCallMade false means the superclass fields have not been read yet, so they are read
      // before partInfo.
      if (!superCallMade)
      {
         super_readExternal_AssociateDisassociateEventInfo( in);
      }
      partInfo = (String) in.readObject();
      return true;
   }

/**
 * Set method for partInfo variable with length validation; values that are too long
 * for the database are truncated.
 *
 * @param partInfo    java.lang.String
 */
    public void setPartInfo(String partInfo)                        throws WTPropertyVetoException
    {
        //make sure the length restriction on partInfo cannot be exceeded
        super.setPartInfo(validateValue(partInfo));
    }

/**
 * Length validation for partinfo; a value that is too long is truncated and ends with an ellipsis.
 * 
 * @param value - The String value to be validated.
 */
    private String validateValue(String value)
    {
       if (value != null)
       {
          // A null value skips every check and is returned unchanged.
          int partInfoLength = value.length();
          // The limit is loaded the first time a non-null value is validated, from the
          // introspected UpperLimit of partInfo, and is retried only while it is still below 1. On
          // introspection failure it falls back to 4000, which matches the annotation's
          // upperLimit.
          if (PART_INFO_UPPER_LIMIT < 1)
          {
            try
            {
              PART_INFO_UPPER_LIMIT = ((Integer) WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("partInfo").getValue("UpperLimit")).intValue();
            }
            catch (WTIntrospectionException wtie)
            {
              PART_INFO_UPPER_LIMIT = 4000;
            }
          }
          if (value != null)
          {
             if (!PersistenceHelper.checkStoredLength(value, PART_INFO_UPPER_LIMIT, true))
             {
                // The message arguments are the property's display name and the smaller of the
                // limit and DB_MAX_SQL_STRING_SIZE / DB_MAX_BYTES_PER_CHAR.
                Object[] objs =
                {
                   new PropertyDisplayName(CLASSNAME, "partInfo"), String.valueOf(Math.min(PART_INFO_UPPER_LIMIT, (PersistenceHelper.DB_MAX_SQL_STRING_SIZE / PersistenceHelper.DB_MAX_BYTES_PER_CHAR)))
                };

                // The exception is only built, never thrown; it is passed to the warning so the
                // log carries a stack trace showing where the audit event came from.
                WTPropertyVetoException wtve = new WTPropertyVetoException("wt.introspection.introspectionResource", "20", objs, new PropertyChangeEvent(this, "partInfo", partInfo, value));

                StringBuffer sb = new StringBuffer();
                sb.append("AssociateDisassociateEventInfo");
                sb.append(" value length of ").append(partInfoLength).append(" has exceeded the max ");
                sb.append("length of ").append(PART_INFO_UPPER_LIMIT).append(" ");
                sb.append("allowed by the Database. ");
                sb.append("The value will be truncated to the maximum ");
                sb.append("allowed length prior to persistence.  ");
                sb.append("The stack trace provides information on the origin of the audit event:");                
                
                truncateLogger.warn(sb.toString(), wtve);
            
                // The value is first cut to the stored-length limit; the lines below then make
                // room for the ellipsis.
                value = PersistenceHelper.truncateStoredLength(value, PART_INFO_UPPER_LIMIT);
                
                // Strip off the last few bytes (ellipsis for multi-bytes UTF-16 characters), and then add back the ellipsis (for single-byte).
                int newLength = value.length();
                logger.debug(" Length of truncated value = " + newLength);
                // Example: a truncated length of 4000 minus 3 × 3 keeps 3991 characters, and
                // adding "..." gives 3994.
                int alteredLength = newLength - 3 * AssociateDisassociateEventInfo.ELLIPSIS.length();
                value = value.substring(0, alteredLength) + AssociateDisassociateEventInfo.ELLIPSIS;
               
             }
          }
       }
       return value;
    }
    
}
