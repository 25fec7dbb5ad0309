// Stand-in for the platform's CAD document iteration that holds model items.
package wt.epm.modelitems;

import wt.vc.wip.Workable;

public interface ModelItemContainer extends Workable {

    /** Sets the container's root model item (null for none). */
    void setRootItem(ModelItem rootItem) throws wt.util.WTPropertyVetoException;

    wt.fc.ObjectReference getRootItemReference();
}
