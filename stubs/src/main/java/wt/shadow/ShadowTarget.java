// Stand-in for the platform's named target (such as a receiving system) whose knowledge of objects the shadow contexts record.
package wt.shadow;

import wt.fc.WTObject;

public class ShadowTarget extends WTObject {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
