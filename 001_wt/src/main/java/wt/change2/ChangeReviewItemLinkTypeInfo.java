/*
 * Serves as the value type of the typeInfoChangeReviewItemLink property in
 * ChangeReviewItemLinkTypeInterface; it uses basic externalization and declares no properties.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsObjectMappable;
import com.ptc.windchill.annotations.metadata.Serialization;

import wt.util.WTException;

@GenAsObjectMappable(
    serializable = Serialization.EXTERNALIZABLE_BASIC,
    properties = { } )

public
class ChangeReviewItemLinkTypeInfo
extends _ChangeReviewItemLinkTypeInfo
{
  static final long serialVersionUID = 1;


  /**
   * Construct an instance of ChangeReviewItemLinkTypeInfo.
   *
   **/
  public static ChangeReviewItemLinkTypeInfo newChangeReviewItemLinkTypeInfo()
  throws WTException
  {
    // initialize is empty, so the returned object carries only what the constructor sets.
    ChangeReviewItemLinkTypeInfo changereviewitemlinktypeinfo = new ChangeReviewItemLinkTypeInfo();
    changereviewitemlinktypeinfo.initialize();
    return changereviewitemlinktypeinfo;
  }

  /**
   * Initialize this ChangeReviewItemLinkTypeInfo.
   *
   **/
  protected void initialize()
  throws
    WTException
  {
  }
}
