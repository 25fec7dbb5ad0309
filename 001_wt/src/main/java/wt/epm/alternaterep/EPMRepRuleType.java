package wt.epm.alternaterep;

import com.ptc.windchill.annotations.metadata.GenAsEnumeratedType;

import wt.navigation.NavigationTag;

/**
 * The representation a rule gives a path of a CAD alternate representation (assembly only,
 * default envelope, substitute by envelope or by assembly representation); the marker also tags
 * paths with it. The values and their display texts are in EPMRepRuleTypeRB.
 */
@GenAsEnumeratedType
public class EPMRepRuleType extends _EPMRepRuleType implements NavigationTag {
   static final long serialVersionUID = 1;

   /** Instances come only from the value set of the resource bundle. */
   protected EPMRepRuleType() {
   }
}
