// Stand-in for the platform's handler helper shared by export/import facades.
package wt.facade.ixb;

import wt.ufid.Ufid;

public class IxbHndCommonHelper {
   /** The ufid as written in an element (read back by IxbHndHelper.getUfidOfUfidXmlImage). */
   public static String getUfidXmlImage(Ufid ufid) { return ufid == null ? null : ufid.toString(); }
}
