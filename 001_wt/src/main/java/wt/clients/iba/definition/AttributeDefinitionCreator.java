package wt.clients.iba.definition;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import wt.clients.widgets.BaseCreator;
import wt.iba.definition.AttributeDefinitionDataType;
import wt.iba.definition.litedefinition.AbstractAttributeDefinizerNodeView;
import wt.iba.definition.litedefinition.AttributeDefDefaultView;
import wt.iba.definition.litedefinition.AttributeDefNodeView;
import wt.iba.definition.litedefinition.AttributeOrgDefaultView;
import wt.iba.definition.litedefinition.AttributeOrgNodeView;
import wt.iba.definition.litedefinition.FloatDefView;
import wt.iba.definition.litedefinition.IntegerDefView;
import wt.iba.definition.litedefinition.StringDefView;
import wt.iba.definition.service.IBADefinitionHelper;
import wt.lite.AbstractLiteObject;

/**
 * The creator panel of the attribute definition manager, for a new organizer or definition under
 * the node selected when the create button was pressed (null for the top level).
 */
@SuppressWarnings("serial")
class AttributeDefinitionCreator extends BaseCreator {

    /** The views of the definitions that can be created, as the type combo box lists them. */
    private static final Class[] TYPES = { StringDefView.class, IntegerDefView.class, FloatDefView.class };

    /** The node the new object goes under, or null. */
    final Object parent;

    /** true for a new definition, false for a new organizer. */
    final boolean isDefinition;

    final JComboBox type = new JComboBox();
    final JTextField name = new JTextField();
    final JTextField displayName = new JTextField();
    final JTextField description = new JTextField();

    AttributeDefinitionCreator(Object parent, boolean isDefinition) {
        this.parent = parent;
        this.isDefinition = isDefinition;
        ResourceBundle rb = AttributeDefinitionManager.adResource;
        JPanel fields = new JPanel(new GridLayout(0, 2));
        fields.add(new JLabel(rb.getString("la05")));
        fields.add(new JLabel(parent == null ? rb.getString("ar00") : ((AbstractAttributeDefinizerNodeView)parent).getHierarchyDisplayName()));
        if (isDefinition) {
            for (Class view : TYPES) {
                type.addItem(AttributeDefinitionDataType.toAttributeDefinitionDataType(className(view)).getDisplay());
            }
            fields.add(new JLabel(rb.getString("la04")));
            fields.add(type);
        }
        fields.add(new JLabel(rb.getString("la01")));
        fields.add(name);
        if (isDefinition) {
            fields.add(new JLabel(rb.getString("la03")));
            fields.add(displayName);
            fields.add(new JLabel(rb.getString("la02")));
            fields.add(description);
        }
        add(fields, BorderLayout.NORTH);
    }

    /** Keeps the new organizer or definition under the parent's organizer; returns its node. */
    public Object save() throws Exception {
        AbstractAttributeDefinizerNodeView parentNode = (AbstractAttributeDefinizerNodeView)parent;
        AttributeOrgDefaultView organizer = parentNode == null ? null
                : IBADefinitionHelper.service.getAttributeOrgDefaultView((AttributeOrgNodeView)parentNode);
        AbstractLiteObject made;
        AbstractAttributeDefinizerNodeView node;
        if (isDefinition) {
            Class view = TYPES[type.getSelectedIndex()];
            made = IBADefinitionHelper.service.createAttributeDefinition((AttributeDefDefaultView)view
                    .getConstructor(String.class, String.class, String.class, AttributeOrgDefaultView.class)
                    .newInstance(name.getText(), displayName.getText(), description.getText(), organizer));
            node = new AttributeDefNodeView(name.getText(), description.getText(), parentNode, className(view));
        } else {
            made = IBADefinitionHelper.service.createAttributeOrganizer(new AttributeOrgDefaultView(name.getText(), name.getText(), organizer));
            node = new AttributeOrgNodeView(name.getText(), null, parentNode);
        }
        node.setObjectID(made.getObjectID());
        return node;
    }

    /** The definition class of a view class: StringDefView is wt.iba.definition.StringDefinition. */
    private static String className(Class view) {
        return "wt.iba.definition." + view.getSimpleName().replace("DefView", "Definition");
    }
}
