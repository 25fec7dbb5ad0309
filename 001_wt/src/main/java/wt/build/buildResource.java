package wt.build;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * Messages of the build service (bundle "wt.build.buildResource").
 */
@RBUUID("wt.build.buildResource")
public final class buildResource extends WTListResourceBundle
{
  /** {0}: the reasons, one per object left out. */
  @RBEntry("Nothing was built. {0}")
  public static final String NO_RULES_TO_BUILD = "NO_RULES_TO_BUILD";

  /** {0}: the targets. */
  @RBEntry("No build rule builds {0}.")
  public static final String TARGETS_WITHOUT_RULES = "59";

  /** {0}: the targets. */
  @RBEntry("{0} were not built because their sources are not ready to be built.")
  public static final String SOURCES_NOT_READY = "45";

  /** {0}: the targets. */
  @RBEntry("{0} were not built because their build sources are in another solution.")
  public static final String OTHER_SOLUTION = "58";

  /** {0}: the child CAD document; {1}: the parts its rules build. */
  @RBEntry("{0} builds several parts ({1}) and none of them could be chosen for its parent.")
  public static final String CHILD_NOT_RESOLVED = "48";

  /** The reasons follow as the exception's error elements. */
  @RBEntry("The part structure could not be built.")
  public static final String STRUCTURE_NOT_BUILT = "50";

  /** {0}: the delegate interface; {1}: the class served. */
  @RBEntry("No {0} is registered for {1}.")
  public static final String NO_DELEGATE = "NO_DELEGATE";

  /** {0}: the document; {1}: the part. */
  @RBEntry("No build rule builds {1} from {0}.")
  public static final String NO_RULE_FOR_HISTORY = "NO_RULE_FOR_HISTORY";
}
