package wt.epm.alternaterep;

import com.ptc.windchill.annotations.metadata.GenAsEnumeratedType;

/**
 * The kind of a definition rule of a CAD alternate representation: a rule on paths, or a filter
 * rule made from a navigation filter. The values and their display texts are in
 * EPMDefinitionRuleTypeRB.
 */
@GenAsEnumeratedType
public class EPMDefinitionRuleType extends _EPMDefinitionRuleType {
   static final long serialVersionUID = 1;

   /** Instances come only from the value set of the resource bundle. */
   protected EPMDefinitionRuleType() {
   }
}
