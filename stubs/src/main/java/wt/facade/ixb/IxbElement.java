// Stand-in for the platform's export/import XML element that handlers write values and attributes into.
package wt.facade.ixb;

import java.util.Enumeration;

public interface IxbElement {
   String getTag();

   /** This element's text. */
   String getValue();

   /** The text of the first element at the '/'-separated path below this one, or null. */
   String getValue(String path);

   /** Adds a value element at the path, reusing the path's existing parent elements; a null value adds nothing. */
   void addValue(String path, String value);

   default void addValue(String path, long value) { addValue(path, String.valueOf(value)); }

   default void addValue(String path, boolean value) { addValue(path, String.valueOf(value)); }

   default void addValue(String path, int value) {
      addValue(path, String.valueOf(value));
   }

   IxbElement getElement(String path) throws wt.util.WTException;

   Enumeration<IxbElement> getElements(String path);

   IxbElement addElement(String tag);

   String getAttribute(String name);

   void addAttribute(String name, String value);

   IxbElement getParent();

   /** This element as XML text, each line starting with the indent. */
   String store(String indent);
}
