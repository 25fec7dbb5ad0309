// Stand-in for the platform's link from a parameter container (role A) to a parameter value it holds (role B).
package wt.epm.familytable;

import wt.fc.ObjectToObjectLink;

public class EPMParameterValueContainerLink extends ObjectToObjectLink {

    private static final long serialVersionUID = 1L;

    public static final String CONTAINER_ROLE = "container";
    public static final String PARAMETER_VALUE_ROLE = "parameterValue";

    public EPMParameterValue getParameterValue() {
        return (EPMParameterValue) getRoleBObject();
    }
}
