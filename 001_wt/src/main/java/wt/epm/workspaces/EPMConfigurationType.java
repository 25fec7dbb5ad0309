package wt.epm.workspaces;

import com.ptc.windchill.annotations.metadata.GenAsEnumeratedType;

/**
 * Kind of an as-stored configuration: the one recorded when documents are checked in, or
 * another kind. The values and their display texts are in EPMConfigurationTypeRB.
 */
@GenAsEnumeratedType
public class EPMConfigurationType extends _EPMConfigurationType {
    static final long serialVersionUID = 1;

    /** The configuration recorded at check-in of its owner documents. */
    public static final EPMConfigurationType AS_CHECKED_IN = toEPMConfigurationType("AS_CHECKED_IN");

    /** Instances come only from the value set of the resource bundle. */
    protected EPMConfigurationType() {
    }
}
