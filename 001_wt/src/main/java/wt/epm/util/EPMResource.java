/*
 * Declares the CAD document service messages as annotated constants. Each RBEntry holds the
 * English pattern, and the constant's value is the key callers look it up by. The {n} placeholders
 * are filled from the message arguments by index, which is why some texts name {1} before {0}. The
 * keys are mostly numeric strings in no order, and the last few reuse their constant names. Every
 * value here is distinct and must stay so, because a lookup goes by key alone.
 */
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

  /**
   * Takes no arguments, so the text cannot name the assembly or its links.
   */
  @RBEntry("The CAD assembly has member links with the same unique id.")
  public static final String SAME_UNIQUE_LINK_ID = "401";

  /** The arguments are the parts concerned. */
  @RBEntry("The build rules of the child documents of the parts {0} are not valid.")
  public static final String INVALID_CHILD_RULES = "402";

  /**
   * No placeholders, so the rules concerned are not named.
   */
  @RBEntry("Build rules without a unique id cannot be built.")
  public static final String RULE_WITHOUT_UNIQUE_ID = "403";

  /**
   * {0} names the item running from {1} to {2}. When a transform is present, the text requires
   * both placement and a quantity of exactly 1.
   */
  @RBEntry("The {0} from {1} to {2} has a transform, so it must be placed and have a quantity of 1.")
  public static final String TRANSFORM_NEEDS_PLACED_SINGLE = "7";

  /**
   * {0}: the object whose links are locked.
   */
  @RBEntry("Links of {0} cannot be modified.")
  public static final String LINK_NOT_MODIFIABLE = "18";

  /**
   * {0}: the built object; {1}: its source in the cabinet. Key 25 takes the same arguments.
   */
  @RBEntry("{0} is built from {1}, which is in a personal cabinet.")
  public static final String BUILT_FROM_PERSONAL_CABINET = "24";

  /**
   * Same arguments as key 24, in the same order.
   */
  @RBEntry("{0} cannot be built from {1}, which is in a personal cabinet.")
  public static final String BUILD_SOURCE_IN_PERSONAL_CABINET = "25";

  /**
   * {0}: the target; {1}: the source it was built from.
   */
  @RBEntry("{0} was already built from {1} and cannot be modified.")
  public static final String ALREADY_BUILT = "26";

  /**
   * No arguments, so the family tables are not named.
   */
  @RBEntry("The check-in left conflicts in family tables.")
  public static final String FAMILY_TABLE_CHECKIN_CONFLICTS = "31";

  /**
   * {0}: the object carrying effectivities.
   */
  @RBEntry("{0} has effectivities, so its build rules cannot change.")
  public static final String TARGET_HAS_EFFECTIVITY = "40";

  /**
   * {0}: the object the current user has checked out.
   */
  @RBEntry("{0} cannot be revised while you have it checked out.")
  public static final String REVISE_CHECKED_OUT = "43";

  /**
   * Takes no arguments; the object is not named in the text.
   */
  @RBEntry("The object is new in the workspace.")
  public static final String NEW_IN_WORKSPACE = "63";

  /**
   * {0}: the referrer; {1}: the referenced object; {2}: its type name.
   */
  @RBEntry("{0} cannot reference {1}: a {2} is neither a CAD document nor a document.")
  public static final String NOT_A_DOCUMENT_REFERENCE = "70";

  /**
   * {0}: the placeholder; {1}: the location it may not be in. Key 85 is the shorter form without a
   * location.
   */
  @RBEntry("The placeholder document {0} cannot be in {1}: placeholders stay in a personal cabinet.")
  public static final String PLACEHOLDER_OUTSIDE_CABINET = "84";

  /**
   * Only {0} is used; compare key 84.
   */
  @RBEntry("The placeholder document {0} must stay in a personal cabinet.")
  public static final String PLACEHOLDER_IN_CABINET = "85";

  /**
   * Keys 89 to 95 cover as-stored configuration membership; this one takes no arguments.
   */
  @RBEntry("All members of an as-stored configuration must be CAD documents.")
  public static final String AS_STORED_MEMBERS_NOT_CAD = "89";

  /**
   * Wider than key 89: sub-members may also be plain documents.
   */
  @RBEntry("All sub-members of an as-stored configuration must be CAD documents or documents.")
  public static final String AS_STORED_SUB_MEMBERS = "90";

  /**
   * Takes no arguments; the working copies are not listed.
   */
  @RBEntry("Working copies cannot be members of an as-stored configuration.")
  public static final String AS_STORED_WORKING_COPIES = "91";

  /**
   * No arguments; key 374 states the same rule for seeds.
   */
  @RBEntry("An as-stored configuration cannot hold two iterations of the same master.")
  public static final String AS_STORED_DUPLICATE_MASTER = "94";

  /**
   * No arguments; the members are not named.
   */
  @RBEntry("Some of the members already own an as-stored configuration.")
  public static final String AS_STORED_ALREADY_OWNED = "95";

  /**
   * {0}: the workspace; {1}: the target that belongs to another solution.
   */
  @RBEntry("The workspace {0} cannot move to {1}, which belongs to another solution.")
  public static final String WORKSPACE_OTHER_SOLUTION = "96";

  /**
   * {0}: the link type; {1} and {2}: the two containers.
   */
  @RBEntry("A {0} cannot link objects in {1} and {2}.")
  public static final String LINK_ACROSS_CONTAINERS = "98";

  /**
   * {0}: the link type.
   */
  @RBEntry("{0} links can only be copied with their source version.")
  public static final String COPY_NEEDS_SOURCE_VERSION = "101";

  /**
   * {0}: the container; {1}: the CAD names already there. Keys 120, 155 and 372 vary these
   * arguments.
   */
  @RBEntry("These CAD names are already used in {0}: {1}")
  public static final String CAD_NAMES_USED_IN_CONTAINER = "107";

  /**
   * Takes no arguments.
   */
  @RBEntry("A CAD document cannot be shared from one project to another project.")
  public static final String SHARE_BETWEEN_PROJECTS = "118";

  /**
   * {0}: the context of the target; {1}: the personal cabinet that holds the source.
   */
  @RBEntry("A build target in {0} cannot be revised while its source is in the personal cabinet {1}.")
  public static final String REVISE_SOURCE_IN_CABINET = "119";

  /**
   * {1} comes first in the text: {1} is the object whose names clash, {0} the context and {2} the
   * objects already using them. Key 155 swaps {0} and {1}.
   */
  @RBEntry("The CAD names of {1} cannot be used in {0}: {2} already use them.")
  public static final String CAD_NAMES_USED = "120";

  /**
   * No arguments, so the object is not named.
   */
  @RBEntry("Only parts and CAD documents can be revised here.")
  public static final String REVISE_PARTS_AND_DOCUMENTS = "122";

  /**
   * {0}: the single CAD name; keys 283 and 372 are the list forms.
   */
  @RBEntry("The CAD name {0} is already in use.")
  public static final String CAD_NAME_IN_USE = "126";

  /**
   * {0}: the scope; {1}: the names repeated within it. {1} appears before {0} in the text.
   */
  @RBEntry("The CAD names {1} are used more than once in {0}.")
  public static final String CAD_NAMES_REPEATED = "127";

  /**
   * {0}: the type; {1}: its current parent; {2}: the new parent.
   */
  @RBEntry("The type {0} cannot move from {1} to {2}.")
  public static final String TYPE_PARENT_CHANGE = "133";

  /**
   * {0}: the owner of the constraint.
   */
  @RBEntry("The last single-valued constraint of {0} cannot be deleted.")
  public static final String LAST_SINGLE_VALUED_CONSTRAINT = "134";

  /**
   * Keys 136 to 138 concern initial check-in data; this one has no arguments.
   */
  @RBEntry("Initial check-in data cannot be kept for an object of this class.")
  public static final String INITIAL_CHECKIN_CLASS = "136";

  /**
   * {0} counts the objects without data out of a total of {1}, for example 3 of the 10 objects.
   */
  @RBEntry("{0} of the {1} objects have no initial check-in data.")
  public static final String INITIAL_CHECKIN_MISSING = "137";

  /**
   * Counterpart of key 137: {0} objects with data out of {1}.
   */
  @RBEntry("Initial check-in data was found for {0} of the {1} objects.")
  public static final String INITIAL_CHECKIN_FOUND = "138";

  /**
   * Keys 146 to 152 give reasons a deletion is blocked; here {0} is the object and {1} its users.
   */
  @RBEntry("{0} cannot be deleted: {1} use it.")
  public static final String USED_BY = "146";

  /**
   * {1}: the referencing objects.
   */
  @RBEntry("{0} cannot be deleted: {1} reference it.")
  public static final String REFERENCED_BY = "147";

  /**
   * {1}: the variants of {0}.
   */
  @RBEntry("{0} cannot be deleted: it has the variants {1}.")
  public static final String HAS_VARIANTS = "148";

  /**
   * {1}: the workspaces holding {0}.
   */
  @RBEntry("{0} cannot be deleted: the workspaces {1} hold it.")
  public static final String IN_WORKSPACE_CHECKPOINTS = "152";

  /**
   * {0}: the object lacking a container.
   */
  @RBEntry("{0} has no attribute container to hold the value.")
  public static final String NO_ATTRIBUTE_CONTAINER = "154";

  /**
   * Like key 120, but with {0} and {1} in reading order: names of {0}, context {1}, users {2}.
   */
  @RBEntry("The CAD names of {0} cannot be used in {1}: {2} already use them.")
  public static final String CAD_NAMES_USED_BOTH = "155";

  /**
   * No arguments; keys 24 and 25 are the forms that name the objects.
   */
  @RBEntry("Built objects cannot depend on sources in a personal cabinet.")
  public static final String BUILT_FROM_CABINET_CONFLICTS = "157";

  /**
   * Takes no arguments.
   */
  @RBEntry("The objects cannot be built from their sources.")
  public static final String NOT_BUILDABLE = "158";

  /**
   * Takes no arguments.
   */
  @RBEntry("The authoring application version of a CAD document cannot be changed.")
  public static final String AUTHORING_APP_VERSION = "166";

  /**
   * {0}: the attributes concerned.
   */
  @RBEntry("These attributes could not be removed: {0}")
  public static final String ATTRIBUTES_NOT_REMOVED = "167";

  /**
   * {0}: the attributes that were skipped; key 167 is the removal case.
   */
  @RBEntry("These attributes could not be converted and were not set: {0}")
  public static final String ATTRIBUTES_NOT_CONVERTED = "168";

  /**
   * No arguments; keys 84 and 85 are the other placeholder rules.
   */
  @RBEntry("Placeholder documents cannot be checked in.")
  public static final String PLACEHOLDER_CHECKIN = "170";

  /**
   * No arguments; key 63 is the plain new-in-workspace text.
   */
  @RBEntry("New versions cannot be made from objects that are new in a workspace.")
  public static final String NEW_VERSION_OF_NEW_OBJECTS = "175";

  /**
   * {0}: the object in a project.
   */
  @RBEntry("{0} is in a project and cannot be revised here.")
  public static final String REVISE_IN_PROJECT = "176";

  /**
   * {0}: the attribute name.
   */
  @RBEntry("The attribute {0} is not in the type of the document.")
  public static final String ATTRIBUTE_NOT_IN_TYPE = "177";

  /**
   * Keys 178 and 179 keep family table attributes on the generic; {0} is the attribute.
   */
  @RBEntry("The attribute {0} has no value for the generic of the family table.")
  public static final String GENERIC_NEEDS_VALUE = "178";

  /**
   * {0}: the attribute; {1}: the instance, not its generic.
   */
  @RBEntry("The attribute {0} of the instance {1} can only be changed through its generic.")
  public static final String INSTANCE_ATTRIBUTE = "179";

  /**
   * {0}: the attribute; {1}: the object holding it.
   */
  @RBEntry("The attribute {0} of {1} takes one value, not several.")
  public static final String SINGLE_VALUED_ATTRIBUTE = "180";

  /**
   * {0}: the type of the value; {1}: the attribute; {2}: the type the attribute holds.
   */
  @RBEntry("A value of {0} cannot be set on the attribute {1}, which holds {2} values.")
  public static final String ATTRIBUTE_VALUE_TYPE = "181";

  /**
   * {0}: the current context; {1}: the new one. Compare key 96.
   */
  @RBEntry("The workspace in {0} cannot move to {1}.")
  public static final String WORKSPACE_CONTAINER_CHANGE = "198";

  /**
   * {0}: the kind of container that was refused.
   */
  @RBEntry("A workspace cannot be in a {0}.")
  public static final String WORKSPACE_CONTAINER_TYPE = "200";

  /**
   * {0}: the attribute.
   */
  @RBEntry("You are not allowed to change the attribute {0}.")
  public static final String ATTRIBUTE_ACCESS = "203";

  /**
   * {0}: the drawing; {1}: its model. The conflicts bundle has a form without arguments under
   * 1040, and there key 212 means a checkout conflict.
   */
  @RBEntry("The drawing {0} is checked in without its model {1}.")
  public static final String DRAWING_WITHOUT_MODEL = "212";

  /**
   * {0}: the source; {1}: the target it builds.
   */
  @RBEntry("The source {0} must be checked in with its build target {1}.")
  public static final String CHECK_IN_SOURCE_TOO = "215";

  /**
   * {0}: the attribute with several mappings.
   */
  @RBEntry("The attribute {0} has more than one mapping and was not uploaded.")
  public static final String ATTRIBUTE_MAPPED_TWICE = "216";

  /**
   * {0}: the checked-out images.
   */
  @RBEntry("These images are checked out and cannot be saved as copies: {0}")
  public static final String IMAGES_CHECKED_OUT = "230";

  /**
   * {0}: the built documents that were not revised.
   */
  @RBEntry("These documents are built from revised objects but are not revised with them: {0}")
  public static final String BUILT_NOT_REVISED = "231";

  /**
   * A bare label with no placeholders, unlike the other entries.
   */
  @RBEntry("Note")
  public static final String NOTE = "233";

  /**
   * No arguments; key 239 is the form that names the document.
   */
  @RBEntry("Documents of the latest iteration of a family table cannot be archived.")
  public static final String ARCHIVE_FAMILY_TABLE = "238";

  /**
   * {0}: the document.
   */
  @RBEntry("{0} belongs to the latest iteration of a family table and cannot be archived.")
  public static final String ARCHIVE_FAMILY_TABLE_MEMBER = "239";

  /**
   * {0}: the derived document; key 241 is the form without it.
   */
  @RBEntry("{0} is derived and not the latest iteration, so it cannot be checked out.")
  public static final String DERIVED_NOT_LATEST = "240";

  /**
   * Takes no arguments.
   */
  @RBEntry("Derived documents that are not the latest iteration cannot be checked out.")
  public static final String DERIVED_NOT_LATEST_CHECKOUT = "241";

  /**
   * {0}: the preference value as given.
   */
  @RBEntry("The preference value {0} names no type.")
  public static final String PREFERENCE_NAMES_NO_TYPE = "242";

  /**
   * {0}: the names; compare keys 372 and 126.
   */
  @RBEntry("These CAD names are already in use: {0}")
  public static final String CAD_NAMES_TAKEN = "283";

  /**
   * Keys 284 to 286 check a copy against its original: {0} is the original and {1} the copy.
   */
  @RBEntry("The copy {1} must have the same subtype as {0}.")
  public static final String COPY_SUBTYPE = "284";

  /**
   * Same arguments as key 284.
   */
  @RBEntry("The copy {1} must have the same document type as {0}.")
  public static final String COPY_DOCUMENT_TYPE = "285";

  /**
   * Same arguments as key 284.
   */
  @RBEntry("The copy {1} must have the same authoring application as {0}.")
  public static final String COPY_AUTHORING_APP = "286";

  /**
   * {0}: the name that was searched for.
   */
  @RBEntry("No document named {0} was found.")
  public static final String DOCUMENT_NOT_FOUND = "290";

  /**
   * Takes no arguments.
   */
  @RBEntry("Fabricated member links cannot be changed.")
  public static final String FABRICATED_MEMBER_LINK = "293";

  /**
   * {0} and {1}: the two documents compared; keys 297 and 299 use the same order.
   */
  @RBEntry("The family tables of {0} and {1} have different numbers of instances.")
  public static final String FAMILY_INSTANCE_COUNT = "296";

  /**
   * {0} and {1}: the documents; the text does not say which one is incomplete.
   */
  @RBEntry("The family table of {0} or that of {1} is not complete.")
  public static final String FAMILY_NOT_COMPLETE = "297";

  /**
   * {0} and {1}: the documents; {2}: the family table.
   */
  @RBEntry("The instances of {0} and {1} do not match in the family table {2}.")
  public static final String FAMILY_MEMBER_MISMATCH = "299";

  /**
   * {0}: the document.
   */
  @RBEntry("{0} has annotated member links and cannot be copied.")
  public static final String ANNOTATED_MEMBER_LINKS = "307";

  /**
   * {0}: the parts; key 362 is the broken-link case.
   */
  @RBEntry("These parts would be left linked to deleted objects: {0}")
  public static final String PARTS_LINKED_TO_DELETED = "309";

  /**
   * No arguments; key 297 is the form that names the documents.
   */
  @RBEntry("The family table is not complete.")
  public static final String FAMILY_TABLE_INCOMPLETE = "310";

  /**
   * Takes no arguments.
   */
  @RBEntry("Family table members that name the same child must get the same replacement.")
  public static final String FAMILY_TABLE_REPLACEMENT = "311";

  /**
   * {0}: the original; {1}: its copy, as in key 284.
   */
  @RBEntry("{0} and its copy {1} must have the same family table status.")
  public static final String COPY_FAMILY_TABLE_STATUS = "313";

  /**
   * Same arguments as key 313.
   */
  @RBEntry("{0} and its copy {1} must both have a family table structure or both have none.")
  public static final String COPY_FAMILY_TABLE_STRUCTURE = "314";

  /**
   * {0}: the documents.
   */
  @RBEntry("These documents are not valid images: {0}")
  public static final String INVALID_IMAGES = "326";

  /**
   * {1} comes first in the text: {1} is the copied sources and {0} the targets left out of the
   * copy.
   */
  @RBEntry("The copied sources {1} build {0}, which are not copied.")
  public static final String BUILT_OUTSIDE_COPY = "328";

  /**
   * {0}: the objects; {1}: the destination.
   */
  @RBEntry("{0} cannot be copied to {1} without their links and build rules.")
  public static final String COPY_WITHOUT_LINKS = "329";

  /**
   * {0}: the sources; key 333 is the same check on targets.
   */
  @RBEntry("These sources are checked out or in a personal cabinet: {0}")
  public static final String SOURCES_LOCKED = "332";

  /**
   * {0}: the targets.
   */
  @RBEntry("These targets are checked out or in a personal cabinet: {0}")
  public static final String TARGETS_LOCKED = "333";

  /**
   * {0}: the documents.
   */
  @RBEntry("These documents are already build targets or sources: {0}")
  public static final String ALREADY_BUILD_TARGETS = "334";

  /**
   * {1} comes first in the text: {1} is the document to delete and {0} the other documents of its
   * rule.
   */
  @RBEntry("{1} cannot be deleted without the other documents built by the same rule: {0}")
  public static final String DELETE_WITHOUT_OTHER_IMAGES = "358";

  /**
   * {0}: the parts.
   */
  @RBEntry("These parts would be left with broken links: {0}")
  public static final String PARTS_WITH_BROKEN_LINKS = "362";

  /**
   * {0}: the model items.
   */
  @RBEntry("Build rules still reference these model items: {0}")
  public static final String MODEL_ITEMS_IN_BUILD_RULES = "363";

  /**
   * {0}: the sources.
   */
  @RBEntry("The image is out of date with these sources: {0}")
  public static final String IMAGE_OUT_OF_DATE = "368";

  /**
   * {0}: the names.
   */
  @RBEntry("These CAD names are already used: {0}")
  public static final String CAD_NAMES_ALREADY_USED = "372";

  /**
   * Four arguments: {0} the object, {1} the name, {2} the holder, {3} the workspace.
   */
  @RBEntry("{0} cannot take the CAD name {1}: {2} has it in the workspace {3}.")
  public static final String CAD_NAME_IN_WORKSPACE = "373";

  /**
   * No arguments; key 94 states the same rule for members.
   */
  @RBEntry("Two seeds of an as-stored configuration cannot share a master.")
  public static final String SEEDS_SHARE_MASTER = "374";

  /**
   * {0}: the object whose number clashes.
   */
  @RBEntry("The number of {0} is already in use.")
  public static final String NUMBER_IN_USE = "376";

  /**
   * Keys 387 to 391 concern find and line numbers; here {0} is the owner of the numbers and {1}
   * the item they differ for.
   */
  @RBEntry("The find numbers of {0} differ for {1}.")
  public static final String FIND_NUMBERS_DIFFER = "387";

  /**
   * Same arguments as key 387.
   */
  @RBEntry("The line numbers of {0} differ for {1}.")
  public static final String LINE_NUMBERS_DIFFER = "388";

  /**
   * Takes no arguments.
   */
  @RBEntry("Find numbers and line numbers cannot be set on the part usage links.")
  public static final String USAGE_NUMBERS_CONFLICT = "389";

  /**
   * {0}: the attribute; {1}: its value type; {2}: the type requested.
   */
  @RBEntry("The find number attribute {0} holds {1} values, which cannot be set as {2}.")
  public static final String FIND_NUMBER_TYPE = "390";

  /**
   * Same arguments as key 390.
   */
  @RBEntry("The line number attribute {0} holds {1} values, which cannot be set as {2}.")
  public static final String LINE_NUMBER_TYPE = "391";

  /**
   * {0}: the object linked to model items.
   */
  @RBEntry("{0} cannot be deleted: model items are linked to it.")
  public static final String MODEL_ITEMS_LINKED = "394";

  /**
   * {0} and {1}: the two copies; key 396 is the project case.
   */
  @RBEntry("The copies {0} and {1} must be in the same context.")
  public static final String COPIES_CONTAINER_MISMATCH = "395";

  /**
   * Same arguments as key 395.
   */
  @RBEntry("The copies {0} and {1} cannot be in different projects.")
  public static final String COPIES_IN_PROJECTS = "396";

  /**
   * Takes no arguments.
   */
  @RBEntry("The member links of this document cannot be changed while it is checked out.")
  public static final String MEMBER_LINKS_CHECKED_OUT = "406";

  /**
   * {0}: the object.
   */
  @RBEntry("You do not have modify access to the latest version of {0}.")
  public static final String NO_MODIFY_ON_LATEST = "407";

  /**
   * {0}: the object.
   */
  @RBEntry("{0} is new in another workspace.")
  public static final String NEW_IN_OTHER_WORKSPACE = "408";

  /**
   * {0}: the object.
   */
  @RBEntry("{0} is neither checked out nor new, so it cannot be checked in.")
  public static final String NOT_CHECKED_OUT_OR_NEW = "409";

  /**
   * From here on the key equals the constant name rather than a number; {0} is the object.
   */
  @RBEntry("{0} has no type and cannot be checked in.")
  public static final String NO_TYPE = "NO_TYPE";

  /**
   * Takes no arguments.
   */
  @RBEntry("A CAD document needs a number.")
  public static final String NUMBER_REQUIRED = "NUMBER_REQUIRED";

  /**
   * {1} comes first in the text: {1} is the value and {0} the attribute.
   */
  @RBEntry("{1} is not a valid value of the attribute {0}.")
  public static final String INVALID_ATTR_VALUE = "INVALID_ATTR_VALUE";

  /**
   * {0}: the object; {1}: its owner.
   */
  @RBEntry("{0} is owned by {1} and can only be changed by it.")
  public static final String OWNED_BY_APPLICATION = "OWNED_BY_APPLICATION";

  /**
   * {0}: the document; {1}: what uses it.
   */
  @RBEntry("The share of {0} cannot end while {1} uses it.")
  public static final String SHARED_DOCUMENT_IN_USE = "SHARED_DOCUMENT_IN_USE";

  /**
   * {0} and {1}: the two organizations.
   */
  @RBEntry("Objects of the organizations {0} and {1} cannot be linked.")
  public static final String CROSS_ORGANIZATION_LINK = "CROSS_ORGANIZATION_LINK";

  /**
   * {1} comes first in the text: {1} is the document and {0} the operation. Compare key 1030 in
   * the conflicts bundle.
   */
  @RBEntry("{1} cannot take part in {0}: its family table is not compatible.")
  public static final String FAMILY_TABLE_INCOMPATIBLE = "FAMILY_TABLE_INCOMPATIBLE";
}
