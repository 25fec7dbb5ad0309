/*
 * Lists the object classes that configurable links support out of the box, as classes, as a list
 * of names and as one comma-separated string. The last class is loaded by name during class
 * initialization, so if it is absent its slot stays null and the name methods skip it.
 */
package wt.configurablelink;

import java.util.ArrayList;
import java.util.List;

import wt.change2.WTChangeIssue;
import wt.change2.WTChangeOrder2;
import wt.change2.WTChangeRequest2;
import wt.doc.WTDocument;
import wt.part.WTPart;

public class ConfigurableLinkSupportedTypes {

   private static final Class[] supportedTypes;

   static {
      supportedTypes = new Class[6];
      supportedTypes[0] = WTPart.class;
      supportedTypes[1] = WTDocument.class;
      supportedTypes[2] = WTChangeRequest2.class;
      supportedTypes[3] = WTChangeOrder2.class;
      supportedTypes[4] = WTChangeIssue.class;

      try {
         // If this class cannot be loaded, the stack trace is printed and slot 5 stays null, while
         // class initialization still completes.
         supportedTypes[5] = Class.forName("com.ptc.windchill.linkeddata.TypedIteratedResource");
      } catch (ClassNotFoundException e) {
         e.printStackTrace();
      }

   }

   /**
    * Returns the internal array itself, so a caller writing into it changes what the other methods
    * see; slot 5 may be null.
    */
   public static Class[] getOOTBSupportedTypes() {
      return supportedTypes;
   }

   /**
    * Returns the class names in array order, one per loaded entry.
    */
   public static List<String> getRequiredConfigurableLinkTypes() {
      List requiredConfigurableLinks = new ArrayList(supportedTypes.length);

      for(int i = 0; i < supportedTypes.length; ++i) {
         if (supportedTypes[i] != null) {
            requiredConfigurableLinks.add(supportedTypes[i].getName());
         }
      }

      return requiredConfigurableLinks;
   }

   public static String getRequiredConfigurableLinkTypesString() {
      StringBuilder requiredConfigurableLinks = new StringBuilder();
      List linkList = getRequiredConfigurableLinkTypes();
      // Index 0 always exists because the first five entries are class literals; with all six
      // loaded the result starts "wt.part.WTPart,wt.doc.WTDocument," and continues in array order.
      requiredConfigurableLinks.append((String)linkList.get(0));

      for(int i = 1; i < linkList.size(); ++i) {
         requiredConfigurableLinks.append(",");
         requiredConfigurableLinks.append((String)linkList.get(i));
      }

      return requiredConfigurableLinks.toString();
   }

}
