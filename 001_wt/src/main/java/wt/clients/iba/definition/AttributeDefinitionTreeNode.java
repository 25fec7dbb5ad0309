package wt.clients.iba.definition;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.clients.widgets.DefaultLiteTreeNode;
import wt.clients.widgets.IBAUtility;
import wt.iba.definition.AttributeDefinitionDataType;
import wt.iba.definition.litedefinition.AbstractAttributeDefinizerNodeView;
import wt.iba.definition.litedefinition.AttributeDefNodeView;
import wt.iba.definition.litedefinition.AttributeOrgNodeView;
import wt.lite.AbstractLiteObject;
import wt.lite.WSFDebug;
import wt.log4j.LogR;

/**
 * A tree node for attribute organizer trees.
 *
 */
@SuppressWarnings("serial")
public class AttributeDefinitionTreeNode
        extends DefaultLiteTreeNode {

    private static final Logger logger = LogR.getLogger(AttributeDefinitionTreeNode.class.getName());
    static {
        if (WSFDebug.CLIENTS_IBA_DEFINITION)
            logger.setLevel(Level.TRACE);
    }

    /**
     * Constructor
     */
    public AttributeDefinitionTreeNode() {
        super();
    }

    /**
     * Constructor
     * @param obj An object representing the value of this node
     */
    public AttributeDefinitionTreeNode(Object obj) {
        super(obj);
    }

    /**
     * Constructor
     * @param obj user object for this node
     * @param isleaf true to add a placeholder child when the object is an organizer
     */
    public AttributeDefinitionTreeNode(AbstractLiteObject obj, boolean isleaf) {
        super(obj);
        if (isleaf) {
            if (obj instanceof AttributeOrgNodeView) {
                // The empty child gives an organizer an expand handle before its real children are
                // loaded. Definitions never get one, so they show as leaves.
                add(new AttributeDefinitionTreeNode());
            }
        }
    }

    /**
     * Returns the name of this node, if it is a string or an AbstractAttributeDefinizerNodeView
     * @return A String containing the name of this node
     */
    public String toString() {
        // The name is cached and is recomputed only after nameHasChanged is set. A user object of
        // any other type gives a null name.
        if (nameHasChanged) {
            Object obj = getUserObject();
            if (obj instanceof String) {
                name = obj.toString();
            }
            else if (obj instanceof AbstractAttributeDefinizerNodeView) {
                AbstractAttributeDefinizerNodeView objNode = (AbstractAttributeDefinizerNodeView)obj;
                name = objNode.getHierarchyDisplayName();
            }
            else {
                logger.debug("toString error");
                name = null;
            }
            nameHasChanged = false;
        }
        return name;
    }

    /**
     * Get the tooltip for this node.
     */
    public String getNodeToolTipText() {
        if (tooltipHasChanged) {
            Object obj = getUserObject();
            StringBuffer objTip = new StringBuffer();
            if (obj instanceof String) {
                objTip.append(obj.toString());
            }
            // Definitions get their data type display name on the first line, followed by the
            // description when it is non-empty.
            if (obj instanceof AttributeDefNodeView) {
                // append the def type (ie Float) to the tooltip if it is a def
                objTip.append(AttributeDefinitionDataType
                        .toAttributeDefinitionDataType(((AttributeDefNodeView)obj).getAttributeDefinitionClassName())
                        .getDisplay());
                objTip.append("\n");
            }
            if (obj instanceof AbstractAttributeDefinizerNodeView) {
                String lit = ((AbstractAttributeDefinizerNodeView)obj).getDescription();
                if (lit != null && !lit.equals("")) {
                    objTip.append(lit);
                    objTip.append("\n");
                }
            }

            tooltip = IBAUtility.chop(objTip.toString());
            // An empty tip becomes null so that no tooltip is shown at all. The result is cached
            // until tooltipHasChanged is set.
            if (tooltip.equals("")) {
                tooltip = null;
            }

            tooltipHasChanged = false;
        }
        return tooltip;
    }
}
