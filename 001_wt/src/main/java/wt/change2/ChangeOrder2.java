package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;

import wt.content.ContentHolder;
import wt.folder.IteratedFoldered;
import wt.inf.container.WTContained;
import wt.type.Typed;

/**
 * Abstract change order (change notice): it directs the change that a change request asked for and
 * includes the change activities that carry it out.
 */
@GenAsPersistable(
    superClass = VersionableChangeItem.class,
    interfaces = { ChangeOrderIfc.class, WTContained.class, ContentHolder.class, IteratedFoldered.class, Typed.class },
    extendable = true
)
public abstract class ChangeOrder2 extends _ChangeOrder2 {
    static final long serialVersionUID = 1;
}
