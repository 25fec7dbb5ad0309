// Stand-in for the platform's view (such as Design or Manufacturing) that part versions are managed in.
package wt.vc.views;

import wt.fc.Item;

public class View extends Item {
   private String name;
   private int sortId;

   /** A new, unsaved view; views sort by sortId (e.g. downstream views after upstream ones). */
   public static View newView(String name, int sortId) {
      View v = new View();
      v.name = name;
      v.sortId = sortId;
      return v;
   }

   public String getName() { return name; }

   public int getSortId() { return sortId; }

   public String getIdentity() { return name; }
}
