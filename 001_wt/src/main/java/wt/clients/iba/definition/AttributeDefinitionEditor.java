package wt.clients.iba.definition;

import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import wt.clients.widgets.ActionAbortedException;
import wt.clients.widgets.BaseEditor;
import wt.iba.definition.litedefinition.AbstractAttributeDefinizerNodeView;
import wt.iba.definition.litedefinition.AttributeDefNodeView;
import wt.iba.definition.litedefinition.AttributeOrgNodeView;
import wt.iba.definition.service.IBADefinitionHelper;

/**
 * The editor panel of the attribute definition manager: it shows the organizer or definition
 * selected in the AttributeDefinitionSelector. Its name (and a definition's description) can be
 * edited; ending the edit saves them.
 */
@SuppressWarnings("serial")
class AttributeDefinitionEditor extends BaseEditor {

    final JTextField name = new JTextField();
    final JTextField description = new JTextField();

    AttributeDefinitionEditor() {
        ResourceBundle rb = AttributeDefinitionManager.adResource;
        JPanel fields = new JPanel(new GridLayout(0, 2));
        fields.add(new JLabel(rb.getString("la01")));
        fields.add(name);
        fields.add(new JLabel(rb.getString("la02")));
        fields.add(description);
        name.setEditable(false);
        description.setEditable(false);
        setFields(fields);
    }

    public void setObject(Object object) {
        AbstractAttributeDefinizerNodeView node = (AbstractAttributeDefinizerNodeView)object;
        name.setText(node == null ? "" : node.getName());
        description.setText(node == null ? "" : node.getDescription());
        super.setObject(object);
    }

    public void setEditable(boolean editable) throws ActionAbortedException {
        super.setEditable(editable);
        name.setEditable(editable && getObject() != null);
        description.setEditable(editable && getObject() instanceof AttributeDefNodeView);
    }

    /**
     * Updates the node, which the nodes below it name as their parent, with the values entered; on
     * a failure it gets its values back.
     */
    protected Object save() throws Exception {
        AbstractAttributeDefinizerNodeView node = (AbstractAttributeDefinizerNodeView)getObject();
        if (node == null) {
            return null;
        }
        String oldName = node.getName();
        String oldDescription = node.getDescription();
        node.setName(name.getText());
        node.setDescription(description.getText());
        try {
            if (node instanceof AttributeOrgNodeView) {
                return IBADefinitionHelper.service.updateAttributeOrganizer(AttributeDefinitionManager.getDomainName(), (AttributeOrgNodeView)node);
            }
            return IBADefinitionHelper.service.updateAttributeDefinition(AttributeDefinitionManager.getDomainName(), (AttributeDefNodeView)node);
        } catch (Exception e) {
            node.setName(oldName);
            node.setDescription(oldDescription);
            throw e;
        }
    }
}
