package wt.epm.workspaces;

import com.ptc.windchill.annotations.metadata.GenAsEnumeratedType;

/**
 * Rule by which a workspace is populated (deprecated; workspaces start with NONE).
 * The values and their display texts are in EPMPopulateRuleRB.
 */
@GenAsEnumeratedType
public class EPMPopulateRule extends _EPMPopulateRule {
    static final long serialVersionUID = 1;

    /** The workspace is not populated by a rule. */
    public static final EPMPopulateRule NONE = toEPMPopulateRule("NONE");

    /** Instances come only from the value set of the resource bundle. */
    protected EPMPopulateRule() {
    }
}
