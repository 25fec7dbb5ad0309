// Stand-in for the platform's root panel of the classification admin client: the structure shown and the measurement system chosen.
package wt.clients.csm.widgets;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class ControlManagerPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final Object structure;
    private final JComboBox<String> msComboBox;

    /** A panel showing the structure, offering the measurement systems (the first chosen). */
    public ControlManagerPanel(Object structure, String... measurementSystems) {
        super(new BorderLayout());
        this.structure = structure;
        this.msComboBox = new JComboBox<>(measurementSystems);
    }

    public Object getStructure() {
        return structure;
    }

    public JComboBox<String> getMSComboBox() {
        return msComboBox;
    }

    /** The measurement system chosen in the combo box. */
    public String getMSName() {
        return (String) msComboBox.getSelectedItem();
    }

    /** Leaves the node manager shown: the panel goes back to its list of structures, which this stand-in does not hold. */
    public void createStructureManager(ControlManagerPanel panel) {
        panel.removeAll();
        panel.revalidate();
    }
}
