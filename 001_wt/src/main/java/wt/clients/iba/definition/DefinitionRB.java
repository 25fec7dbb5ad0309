/*
 * Maps the short keys of the attribute definition manager's texts to their English defaults: each
 * constant's value is the key, and its RBEntry is the text. The toolbar, creator and editor pass
 * these key strings straight to getString, so a key must stay equal to the literal they use.
 * Renaming a constant alone changes nothing they see.
 */
package wt.clients.iba.definition;

import wt.util.resource.NestableListResourceBundle;
import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;

/**
 * Texts of the attribute definition manager and selector (bundle "wt.clients.iba.definition.DefinitionRB").
 * The manager chains the base bundle of the admin clients behind it.
 */
@RBUUID("wt.clients.iba.definition.DefinitionRB")
public final class DefinitionRB extends NestableListResourceBundle
{
  @RBEntry("Attribute Definition Manager")
  public static final String MANAGER_TITLE = "ti07";

  @RBEntry("Attribute Definitions")
  public static final String SELECTOR_TITLE = "ti02";

  /**
   * Shown by the creator as the organizer when a node is created at the top level, with a null
   * parent.
   */
  @RBEntry("Attribute Root")
  public static final String ROOT_NAME = "ar00";

  @RBEntry("IBA.html")
  public static final String HOME_PAGE = "url0";

  @RBEntry("IBADefinitionManagerHelp.html")
  public static final String HELP_PAGE = "url1";

  /**
   * la01 to la05 label the fields of the creator and editor panels; la03 and la04 appear only when
   * the creator makes a definition, and la05 appears only in the creator.
   */
  @RBEntry("Name:")
  public static final String NAME_LABEL = "la01";

  @RBEntry("Description:")
  public static final String DESCRIPTION_LABEL = "la02";

  @RBEntry("Display name:")
  public static final String DISPLAY_NAME_LABEL = "la03";

  @RBEntry("Type:")
  public static final String TYPE_LABEL = "la04";

  @RBEntry("Organizer:")
  public static final String ORGANIZER_LABEL = "la05";

  /**
   * This key and the button keys below (tt00, tt01, btt1, btt2, btt3, btt5, btt6, btt7) are the
   * toolbar's commands, each serving both as label key and action command.
   */
  @RBEntry("Create Organizer")
  public static final String CREATE_ORGANIZER = "tt00";

  @RBEntry("Create Definition")
  public static final String CREATE_DEFINITION = "tt01";

  @RBEntry("Delete")
  public static final String DELETE = "btt1";

  @RBEntry("Edit")
  public static final String EDIT = "btt2";

  @RBEntry("Cut")
  public static final String CUT = "btt3";

  @RBEntry("Paste")
  public static final String PASTE = "btt5";

  @RBEntry("Home")
  public static final String HOME = "btt6";

  @RBEntry("Help")
  public static final String HELP = "btt7";

  @RBEntry("Delete")
  public static final String DELETE_TITLE = "bti1";

  @RBEntry("An organizer cannot be created under an attribute definition.")
  public static final String NO_ORGANIZER_UNDER_DEFINITION = "ex07";

  /** {0}: the node; {1}: the server's message. */
  @RBEntry("\"{0}\" could not be deleted: {1}")
  public static final String DELETE_FAILED = "ex06";

  /** {0}: the node (or the server's message for the roots); {1}: the server's message. */
  @RBEntry("The attribute tree could not be read: {0} {1}")
  public static final String READ_FAILED = "ex08";

  @RBEntry("Select an organizer to paste the cut node into; a node cannot be pasted into a definition or itself.")
  public static final String PASTE_NOT_ALLOWED = "ex02";

  /** {0}: the node; {1}: the server's message. */
  @RBEntry("\"{0}\" could not be moved: {1}")
  public static final String MOVE_FAILED = "ex04";
}
