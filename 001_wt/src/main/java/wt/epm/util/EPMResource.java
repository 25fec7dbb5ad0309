package wt.epm.util;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * Messages of the CAD document services (bundle "wt.epm.util.EPMResource").
 */
@RBUUID("wt.epm.util.EPMResource")
public final class EPMResource extends WTListResourceBundle
{
  /** {0}: the parts the user may not read. */
  @RBEntry("You do not have read access to the parts {0} of these build rules.")
  public static final String NO_READ_ON_BUILD_TARGETS = "287";

  /** {0}: the parts the user may not modify. */
  @RBEntry("You do not have modify access to the parts {0} that these build rules build.")
  public static final String NO_MODIFY_ON_BUILD_TARGETS = "288";

  /** {0}: the checked-in document; {1}: the working copy it depends on. */
  @RBEntry("The checked-in document {0} depends on {1}, which is still checked out in the workspace.")
  public static final String DEPENDS_ON_WORKING_COPY = "410";

  @RBEntry("The CAD assembly has member links with the same unique id.")
  public static final String SAME_UNIQUE_LINK_ID = "401";

  /** The arguments are the parts concerned. */
  @RBEntry("The build rules of the child documents of the parts {0} are not valid.")
  public static final String INVALID_CHILD_RULES = "402";

  @RBEntry("Build rules without a unique id cannot be built.")
  public static final String RULE_WITHOUT_UNIQUE_ID = "403";
}
