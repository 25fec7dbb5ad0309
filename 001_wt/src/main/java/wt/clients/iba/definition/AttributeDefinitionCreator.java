package wt.clients.iba.definition;

import wt.clients.widgets.BaseCreator;

/**
 * The creator panel of the attribute definition manager, for a new organizer or definition under
 * the node selected when the create button was pressed (null for the top level).
 */
@SuppressWarnings("serial")
class AttributeDefinitionCreator extends BaseCreator {

    /** The node the new object goes under, or null. */
    final Object parent;

    /** true for a new definition, false for a new organizer. */
    final boolean isDefinition;

    AttributeDefinitionCreator(Object parent, boolean isDefinition) {
        this.parent = parent;
        this.isDefinition = isDefinition;
    }
}
