package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;

/**
 * This interface represents a flavor of flexible change item.
 */

@GenAsPersistable(interfaces = { FlexibleChangeItem.class })
public interface FlexibleChangeRequest2
  extends _FlexibleChangeRequest2
{
  // Declares no members; the FlexibleChangeItem contract comes through the annotation.
  static final long serialVersionUID = 1;
}
