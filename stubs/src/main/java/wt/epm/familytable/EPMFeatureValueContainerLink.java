// Stand-in for the platform's link from a feature container (role A) to a feature value it holds (role B).
package wt.epm.familytable;

import wt.fc.ObjectToObjectLink;

public class EPMFeatureValueContainerLink extends ObjectToObjectLink {

    private static final long serialVersionUID = 1L;

    public static final String CONTAINER_ROLE = "container";
    public static final String FEATURE_VALUE_ROLE = "featureValue";

    public EPMFeatureValue getFeatureValue() {
        return (EPMFeatureValue) getRoleBObject();
    }
}
