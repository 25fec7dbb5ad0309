package wt.epm.modelitems.link;

/**
 * Type of a model item to part link; the values and their display texts are in
 * ModelItemPartLinkTypeRB.
 */
public class ModelItemPartLinkType extends _ModelItemPartLinkType {
   static final long serialVersionUID = 1;

   /** Instances come only from the value set of the resource bundle. */
   protected ModelItemPartLinkType() {
   }
}
