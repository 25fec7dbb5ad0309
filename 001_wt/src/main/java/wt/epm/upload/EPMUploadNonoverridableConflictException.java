package wt.epm.upload;

import wt.epm.conflict.EPMNonOverrideableConflictException;
import wt.fc.collections.WTCollection;
import wt.util.WTMessage;

/** A conflict of the upload that cannot be overridden, about the given objects. */
public class EPMUploadNonoverridableConflictException extends EPMNonOverrideableConflictException
{
  private static final long serialVersionUID = 1L;

  public EPMUploadNonoverridableConflictException(WTCollection objects, String resource, String key)
  {
    super(objects, new WTMessage(resource, key, null));
  }
}
