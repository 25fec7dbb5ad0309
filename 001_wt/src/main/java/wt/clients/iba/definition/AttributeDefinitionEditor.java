package wt.clients.iba.definition;

import wt.clients.widgets.BaseEditor;

/**
 * The editor panel of the attribute definition manager: it shows the organizer or definition
 * selected in the AttributeDefinitionSelector.
 */
@SuppressWarnings("serial")
class AttributeDefinitionEditor extends BaseEditor {
}
