// Stand-in for the platform's export/import element over a W3C DOM element.
package wt.ixb.impl.doc;

import java.io.StringWriter;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import wt.facade.ixb.IxbElement;

public class IxbDomElement implements IxbElement {
   protected final Element element;

   public IxbDomElement(Element element) { this.element = element; }

   public Element getDomElement() { return element; }

   public String getTag() { return element.getTagName(); }

   private static List<Element> children(Element parent, String tag) {
      List<Element> list = new Vector<>();
      for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
         if (n instanceof Element && ((Element) n).getTagName().equals(tag))
            list.add((Element) n);
      return list;
   }

   /** The elements at the path: each step takes the children of the given tag, the last step all of them. */
   private List<Element> find(String path) {
      List<Element> found = Collections.singletonList(element);
      for (String tag : path.split("/")) {
         if (found.isEmpty()) break;
         List<Element> next = new Vector<>();
         for (Element e : found) next.addAll(children(e, tag));
         found = next;
      }
      return found;
   }

   public String getValue() { return element.getTextContent(); }

   public String getValue(String path) {
      IxbElement e = getElement(path);
      return e == null ? null : ((IxbDomElement) e).element.getTextContent();
   }

   public void addValue(String path, String value) {
      if (value == null) return;
      Element parent = element;
      String[] tags = path.split("/");
      for (int i = 0; i < tags.length - 1; i++) {
         List<Element> existing = children(parent, tags[i]);
         parent = existing.isEmpty() ? (Element) parent.appendChild(parent.getOwnerDocument().createElement(tags[i])) : existing.get(0);
      }
      parent.appendChild(parent.getOwnerDocument().createElement(tags[tags.length - 1])).setTextContent(value);
   }

   public IxbElement getElement(String path) {
      List<Element> found = find(path);
      return found.isEmpty() ? null : new IxbDomElement(found.get(0));
   }

   public Enumeration<IxbElement> getElements(String path) {
      Vector<IxbElement> v = new Vector<>();
      for (Element e : find(path)) v.add(new IxbDomElement(e));
      return v.elements();
   }

   public IxbElement addElement(String tag) {
      return new IxbDomElement((Element) element.appendChild(element.getOwnerDocument().createElement(tag)));
   }

   /** The attribute's value, or null when the element does not have it. */
   public String getAttribute(String name) { return element.hasAttribute(name) ? element.getAttribute(name) : null; }

   public void addAttribute(String name, String value) {
      if (value != null) element.setAttribute(name, value);
   }

   public IxbElement getParent() {
      Node p = element.getParentNode();
      return p instanceof Element ? new IxbDomElement((Element) p) : null;
   }

   public String store(String indent) {
      try {
         Transformer t = TransformerFactory.newInstance().newTransformer();
         t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
         t.setOutputProperty(OutputKeys.INDENT, "yes");
         StringWriter w = new StringWriter();
         t.transform(new DOMSource(element), new StreamResult(w));
         return indent + w.toString().trim().replace("\n", "\n" + indent);
      } catch (javax.xml.transform.TransformerException e) {
         throw new IllegalStateException(e);
      }
   }

   public boolean equals(Object o) { return o instanceof IxbDomElement && ((IxbDomElement) o).element == element; }

   public int hashCode() { return System.identityHashCode(element); }

   public String toString() { return store(""); }
}
