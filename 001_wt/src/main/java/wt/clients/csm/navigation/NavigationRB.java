/*
 * Maps the short resource keys of the navigation node manager and selector to their English texts:
 * each constant's value is the key, and its RBEntry annotation holds the text. The tool bar reads
 * btt0 to btt7 and tt1 directly, and the editor and creator read la01 to la03. Messages carrying
 * {0} and {1} take values by position, as each entry's note lists.
 */
package wt.clients.csm.navigation;

import wt.util.resource.NestableListResourceBundle;
import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;

/**
 * Texts of the navigation node manager and selector (bundle "wt.clients.csm.navigation.NavigationRB").
 */
@RBUUID("wt.clients.csm.navigation.NavigationRB")
public final class NavigationRB extends NestableListResourceBundle
{
  @RBEntry("Navigation Nodes")
  public static final String SELECTOR_TITLE = "ti1";

  @RBEntry("Units:")
  public static final String UNITS_LABEL = "la23";

  /**
   * The value is a help page file name, not display text.
   */
  @RBEntry("NavigationNodeManagerHelp.html")
  public static final String HELP_PAGE = "URL2";

  /**
   * la01 to la03 label the editor's fields (structure, name) and the creator's fields (parent,
   * name).
   */
  @RBEntry("Structure:")
  public static final String STRUCTURE_LABEL = "la01";

  @RBEntry("Name:")
  public static final String NAME_LABEL = "la02";

  @RBEntry("Parent:")
  public static final String PARENT_LABEL = "la03";

  /**
   * The key values btt0 to btt7 and tt1 also serve as the tool bar's action commands, so renaming
   * a key changes the command the manager dispatches on.
   */
  @RBEntry("Create")
  public static final String CREATE = "btt0";

  @RBEntry("Delete")
  public static final String DELETE = "btt1";

  @RBEntry("Edit")
  public static final String EDIT = "btt2";

  @RBEntry("Cut")
  public static final String CUT = "btt3";

  @RBEntry("Copy")
  public static final String COPY = "btt4";

  @RBEntry("Paste")
  public static final String PASTE = "btt5";

  @RBEntry("Home")
  public static final String HOME = "btt6";

  @RBEntry("Help")
  public static final String HELP = "btt7";

  /**
   * tt1 sits among the button keys in NNToolBarPanel's list, between btt5 and btt6.
   */
  @RBEntry("Structures")
  public static final String STRUCTURE_MANAGER = "tt1";

  /**
   * Same text as DELETE, held under its own key bti1.
   */
  @RBEntry("Delete")
  public static final String DELETE_TITLE = "bti1";

  /** {0}: the node. */
  @RBEntry("Delete the navigation node \"{0}\" and the nodes below it?")
  public static final String CONFIRM_DELETE = "bm06";

  /** {0}: the server's message. */
  @RBEntry("The nodes of the navigation structure could not be read: {0}")
  public static final String ROOTS_FAILED = "ex01";

  /** {0}: the node; {1}: the server's message. */
  @RBEntry("The nodes below \"{0}\" could not be read: {1}")
  public static final String CHILDREN_FAILED = "ex02";

  @RBEntry("Cut or copy a node, then select the node to paste it under.")
  public static final String NOTHING_TO_PASTE = "ex03";

  @RBEntry("A node cannot be pasted under itself.")
  public static final String PASTE_ON_ITSELF = "ex04";

  /** {0}: the node; {1}: the server's message. */
  @RBEntry("\"{0}\" could not be moved: {1}")
  public static final String MOVE_FAILED = "ex05";

  /** {0}: the node; {1}: the server's message. */
  @RBEntry("\"{0}\" could not be copied: {1}")
  public static final String COPY_FAILED = "ex06";

  /** {0}: the node; {1}: the server's message. */
  @RBEntry("\"{0}\" could not be deleted: {1}")
  public static final String DELETE_FAILED = "ex08";

  /**
   * Thrown by NavigationNodeEditor.setEditable when editing is asked for on anything but an
   * IndependentNodeNodeView.
   */
  @RBEntry("Only an independent node can be edited.")
  public static final String NOT_EDITABLE = "ex09";

  /** {0}: the structure; {1}: the server's message. */
  @RBEntry("The nodes of \"{0}\" could not be searched: {1}")
  public static final String FIND_FAILED = "ex17";
}
