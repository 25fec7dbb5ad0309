package wt.clients.csm.navigation;

import wt.clients.widgets.BaseEditor;
import wt.csm.navigation.litenavigation.AbstractNavStructView;

/**
 * The editor panel of the navigation node manager: it shows the node selected in the structure,
 * with values in the measurement system chosen in the manager.
 */
@SuppressWarnings("serial")
class NavigationNodeEditor extends BaseEditor {

    /** The structure's default view (null when it could not be read). */
    final AbstractNavStructView structure;

    /** The name of the measurement system values are shown in. */
    String measurementSystem;

    NavigationNodeEditor(AbstractNavStructView structure) {
        this.structure = structure;
    }

    void setMeasurementSystem(String measurementSystem) {
        this.measurementSystem = measurementSystem;
    }
}
