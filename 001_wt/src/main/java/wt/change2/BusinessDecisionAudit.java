package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsObjectMappable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.Serialization;

import java.sql.Timestamp;

import wt.fc.EnumeratedType;
import wt.org.WTPrincipalReference;
import wt.util.WTException;

/**
 * Records the last change of the business decision category of a change request: the old and new values, when it was made and by whom.
 */
@GenAsObjectMappable(
    serializable = Serialization.EXTERNALIZABLE_BASIC,
    properties = {
        @GeneratedProperty(name = "newValue", type = EnumeratedType.class),
        @GeneratedProperty(name = "oldValue", type = EnumeratedType.class),
        @GeneratedProperty(name = "changeDate", type = Timestamp.class),
        @GeneratedProperty(name = "user", type = WTPrincipalReference.class)
    }
)
public class BusinessDecisionAudit extends _BusinessDecisionAudit {
    static final long serialVersionUID = 1;

    public static BusinessDecisionAudit newBusinessDecisionAudit() throws WTException {
        BusinessDecisionAudit audit = new BusinessDecisionAudit();
        audit.initialize();
        return audit;
    }

    protected void initialize() throws WTException {
    }
}
