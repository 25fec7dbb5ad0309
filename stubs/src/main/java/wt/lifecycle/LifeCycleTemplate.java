// Stand-in for the platform's life cycle template: a named sequence of states an object follows.
package wt.lifecycle;

import wt.fc.WTObject;

public class LifeCycleTemplate extends WTObject {
    private static final long serialVersionUID = 1;

    private String name;
    private boolean basic;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBasic(boolean basic) {
        this.basic = basic;
    }

    /** A reference naming this template. */
    public LifeCycleTemplateReference getLifeCycleTemplateReference() {
        return new LifeCycleTemplateReference(name, basic);
    }
}
