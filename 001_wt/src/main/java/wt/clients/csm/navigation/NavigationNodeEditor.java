package wt.clients.csm.navigation;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import wt.clients.widgets.ActionAbortedException;
import wt.clients.widgets.BaseEditor;
import wt.csm.navigation.litenavigation.AbstractNavStructView;
import wt.csm.navigation.litenavigation.AbstractNodeNodeView;
import wt.csm.navigation.litenavigation.IndependentNodeNodeView;
import wt.csm.navigation.service.NavigationHelper;

/**
 * The editor panel of the navigation node manager: it shows the node selected in the structure,
 * with values in the measurement system chosen in the manager. An independent node's name can be
 * edited; ending the edit saves it.
 */
@SuppressWarnings("serial")
class NavigationNodeEditor extends BaseEditor {

    /** The structure's default view (null when it could not be read). */
    final AbstractNavStructView structure;

    /** The name of the measurement system values are shown in. */
    String measurementSystem;

    /** The node's name. */
    final JTextField name = new JTextField();

    NavigationNodeEditor(AbstractNavStructView structure) {
        this.structure = structure;
        JPanel fields = new JPanel(new GridLayout(0, 2));
        fields.add(new JLabel(NavigationNodeManager.nnResource.getString("la01")));
        fields.add(new JLabel(structure == null ? "" : structure.getName()));
        fields.add(new JLabel(NavigationNodeManager.nnResource.getString("la02")));
        fields.add(name);
        name.setEditable(false);
        setFields(fields);
    }

    void setMeasurementSystem(String measurementSystem) {
        this.measurementSystem = measurementSystem;
    }

    public void setObject(Object object) {
        name.setText(object instanceof AbstractNodeNodeView ? ((AbstractNodeNodeView)object).getName() : "");
        super.setObject(object);
    }

    /** Only an independent node is edited. */
    public void setEditable(boolean editable) throws ActionAbortedException {
        if (editable && !(getObject() instanceof IndependentNodeNodeView)) {
            throw new ActionAbortedException(NavigationNodeManager.nnResource.getString("ex09"));
        }
        super.setEditable(editable);
        name.setEditable(editable);
    }

    /** Updates a copy of the node with the name entered; returns the node as saved. */
    protected Object save() throws Exception {
        IndependentNodeNodeView node = (IndependentNodeNodeView)((IndependentNodeNodeView)getObject()).clone();
        node.setName(name.getText());
        return NavigationHelper.service.updateNavigationNode(node);
    }
}
