// Stand-in for the platform's export/import XML document; its root element holds one exported object.
package wt.facade.ixb;

public interface IxbDocument extends IxbElement {
   /** A new element under the root. */
   IxbElement createElement(String tag);
}
