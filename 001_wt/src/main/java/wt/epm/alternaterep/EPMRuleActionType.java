package wt.epm.alternaterep;

/**
 * What a definition rule of an alternate representation does to the paths it selects: include
 * them, include only this one, exclude them, or substitute them (by a representation or an
 * envelope). The values and their display texts are in EPMRuleActionTypeRB.
 */
public class EPMRuleActionType extends _EPMRuleActionType {
   static final long serialVersionUID = 1;

   /** Instances come only from the value set of the resource bundle. */
   protected EPMRuleActionType() {
   }
}
