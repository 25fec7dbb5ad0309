// Stand-in for the platform's master of the iterations of a life cycle template.
package wt.lifecycle;

import wt.fc.WTObject;

public class LifeCycleTemplateMaster extends WTObject {
    private static final long serialVersionUID = 1;
}
