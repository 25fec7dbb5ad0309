// Stand-in for the platform's export/import document over a W3C DOM document.
package wt.ixb.impl.doc;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;

public class IxbDomDocument extends IxbDomElement implements IxbDocument {
   public IxbDomDocument(String rootTag) { super(newDocument().createElement(rootTag)); element.getOwnerDocument().appendChild(element); }

   private static Document newDocument() {
      try {
         return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      } catch (ParserConfigurationException e) {
         throw new IllegalStateException(e);
      }
   }

   public IxbElement createElement(String tag) { return addElement(tag); }
}
