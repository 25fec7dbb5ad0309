// Stand-in for the platform's meeting object.
package wt.meeting;

import wt.fc.WTObject;
import wt.meeting.actionitem.SourceOfActionItem;

/**
 * Holds only a name beyond WTObject.
 */
public class Meeting extends WTObject implements SourceOfActionItem {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
