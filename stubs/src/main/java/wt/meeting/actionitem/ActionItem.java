// Stand-in for the platform's action item of a meeting or project.
package wt.meeting.actionitem;

import wt.fc.WTObject;

public class ActionItem extends WTObject {

    private static final long serialVersionUID = 1L;

    private String itemDescription;
    private String summaryInfo;

    public String getItemDescription() {
        return itemDescription;
    }

    public void setItemDescription(String itemDescription) {
        this.itemDescription = itemDescription;
    }

    /** The resolution summary of the item. */
    public String getSummaryInfo() {
        return summaryInfo;
    }

    public void setSummaryInfo(String summaryInfo) {
        this.summaryInfo = summaryInfo;
    }
}
