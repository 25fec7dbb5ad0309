/*
 * Type information holder for change reviews, created through a factory that runs initialize,
 * which sets nothing.
 */
package wt.change2;

import wt.util.WTException;

@com.ptc.windchill.annotations.metadata.GenAsObjectMappable(serializable=com.ptc.windchill.annotations.metadata.Serialization.EXTERNALIZABLE_BASIC,properties={})
  public class WTChangeReviewTypeInfo extends _WTChangeReviewTypeInfo
{
  static final long serialVersionUID = 1;
  public static final int STRING_COLUMN_SIZE = 500;

  /**
   * Static factory method.  Creates an empty, initialized instance.
   *
   **/
  
  public static WTChangeReviewTypeInfo newWTChangeReviewTypeInfo()
   throws WTException
  {
    WTChangeReviewTypeInfo info = new WTChangeReviewTypeInfo();
    // Calls the overridable initialize hook before returning, so a subclass that overrides it is
    // set up by this factory.
    info.initialize();
    return info;
  }

  /**
   * Initializes this WTChangeReviewTypeInfo.
   *
   **/
  
  protected void initialize() throws WTException
  {
  }
}
