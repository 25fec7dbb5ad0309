package wt.epm.upload;

import java.io.IOException;

import wt.util.WTProperties;

/** Settings of the upload. */
public class EPMUpload
{
  /**
   * On-demand mode (property wt.epm.upload.onDemandMode, default false) limits the dependents of an
   * upload to the masters of the workspace container's organization.
   */
  public static boolean isOnDemandMode()
  {
    try
    {
      return WTProperties.getLocalProperties().getProperty("wt.epm.upload.onDemandMode", false);
    }
    catch (IOException e)
    {
      return false;
    }
  }
}
