/*
 * Declares the message keys of the build service's resource bundle, each with its English text
 * through RBEntry. The constant's value is the key that is looked up, so many constants use
 * numeric strings while others use their own names. Placeholders {0}, {1} and {2} are filled from
 * the arguments passed with the key, as NoRulesToBuildException does with its messages for
 * NO_RULES_TO_BUILD.
 */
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

  /**
   * {0}: the name of the parameter that was null.
   */
  @RBEntry("{0} cannot be null.")
  public static final String NULL_PARAMETER = "0";

  /**
   * Fixed text with no placeholder, like the entries down to NO_RULES_FOR_TARGETS.
   */
  @RBEntry("Every link must be marked as built before it is saved.")
  public static final String LINK_NOT_MARKED_BUILT = "3";

  @RBEntry("You do not have read access to the build sources or their build rules.")
  public static final String NO_READ_ON_SOURCES = "7";

  @RBEntry("Build history cannot be stored, changed or deleted.")
  public static final String BUILD_HISTORY_READ_ONLY = "20";

  /**
   * This entry and the next three pair source and target with two requirements: being able to hold
   * attributes, and being a master.
   */
  @RBEntry("A build source must be able to hold attributes.")
  public static final String SOURCE_NOT_IBA_HOLDER = "28";

  @RBEntry("A build source must be a master.")
  public static final String SOURCE_NOT_MASTER = "29";

  @RBEntry("A build target must be able to hold attributes.")
  public static final String TARGET_NOT_IBA_HOLDER = "30";

  @RBEntry("A build target must be a master.")
  public static final String TARGET_NOT_MASTER = "31";

  @RBEntry("No build rule is linked to the sources.")
  public static final String NO_RULES_FOR_SOURCES = "32";

  @RBEntry("No build rule is linked to the targets.")
  public static final String NO_RULES_FOR_TARGETS = "33";

  /**
   * {0}: the built occurrence; {1}: the object it belongs to.
   */
  @RBEntry("The built occurrence {0} of {1} cannot change its usage link.")
  public static final String BUILT_OCCURRENCE_LINK = "38";

  /**
   * {0}: the checked-out targets and sources left out of the check-in.
   */
  @RBEntry("These build targets and sources are checked out but not checked in with the rest: {0}")
  public static final String CHECK_IN_WITH_REST = "40";

  @RBEntry("Undoing the check-out would change the build rules of {0}.")
  public static final String UNDO_CHECKOUT_CHANGES_RULES = "41";

  @RBEntry("You do not have modify access to the parts built from {0}.")
  public static final String NO_MODIFY_FOR_SOURCES = "42";

  @RBEntry("{0} were not built because their build delegate left them out.")
  public static final String LEFT_OUT_BY_DELEGATE = "44";

  /**
   * {0}: the structure; {1}: its item; {2}: the parts that item builds.
   */
  @RBEntry("{1} in {0} builds {2}, so no part can be chosen for it.")
  public static final String ITEM_BUILDS_OTHER_PARTS = "49";

  /**
   * {0}: the object whose member links disagree.
   */
  @RBEntry("The member links of {0} have different choices.")
  public static final String CHOICES_DIFFER = "51";

  /**
   * {0}: the images left unbuilt.
   */
  @RBEntry("These images are not built: {0}")
  public static final String IMAGES_NOT_BUILT = "60";

  /**
   * {0}: the objects skipped as already built.
   */
  @RBEntry("These were skipped because they are already built: {0}")
  public static final String ALREADY_BUILT_SKIPPED = "61";
}
