/*
 * Defines the master type that ChangeRequest2Resource links to; newChangeRequest2ResourceMaster
 * constructs one and runs initialize, which adds nothing beyond the inherited initialization.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;

import wt.util.WTException;

@GenAsPersistable(
    superClass = ChangeItemResourceMaster.class)

public class ChangeRequest2ResourceMaster
  extends _ChangeRequest2ResourceMaster
{
  static final long serialVersionUID = 1;

  /** Construct an instance of ChangeRequest2ResourceMaster. **/
  public static ChangeRequest2ResourceMaster newChangeRequest2ResourceMaster()
    throws WTException
  {
    // This factory is how ChangeRequest2Resource.initialize obtains each new master.
    ChangeRequest2ResourceMaster changerequest2resourcemaster = new ChangeRequest2ResourceMaster();
    changerequest2resourcemaster.initialize();
    return (changerequest2resourcemaster);
  }

  /** Initialize this ChangeRequest2ResourceMaster. **/
  @Override
  protected void initialize()
    throws WTException
  {
    super.initialize();


  }


}
