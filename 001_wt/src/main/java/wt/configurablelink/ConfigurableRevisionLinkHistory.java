/*
 * Records the creation or deletion of a configurable revision link as a link between two
 * iterations. The factory builds an empty record and hands both iterations to initialize, which
 * the generated superclass provides. The version reference, event type, principal and link type
 * are generated properties that the factory does not set.
 */
package wt.configurablelink;

import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.Serialization;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.org.WTPrincipalReference;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.VersionReference;

/**
 * A record that a ConfigurableRevisionLink between two iterations was created or deleted
 * (eventType "Create" or "Delete"), by whom (principal) and of which link type; found again by the
 * branch of role A's version reference.
 */
@GenAsBinaryLink(superClass = wt.fc.ObjectToObjectLink.class,
        serializable = Serialization.EXTERNALIZABLE_BASIC,
        properties = {
                @GeneratedProperty(name = "roleAVerRef", type = VersionReference.class),
                @GeneratedProperty(name = "eventType", type = String.class),
                @GeneratedProperty(name = "principal", type = WTPrincipalReference.class),
                @GeneratedProperty(name = "linkType", type = String.class) },
        roleA = @GeneratedRole(name = "roleAIteration", type = Iterated.class),
        roleB = @GeneratedRole(name = "roleBIteration", type = Iterated.class),
        tableProperties = @TableProperties(tableName = "ConfigurableRevisionLinkHistory"))
public class ConfigurableRevisionLinkHistory extends _ConfigurableRevisionLinkHistory {

    // Serialization version of the class; changing it makes instances serialized under the old
    // value unreadable.
    static final long serialVersionUID = 1L;

    public static ConfigurableRevisionLinkHistory newConfigurableRevisionLinkHistory(Iterated roleAObject, Iterated roleBObject)
            throws WTException {
        ConfigurableRevisionLinkHistory history = new ConfigurableRevisionLinkHistory();
        // Passes the iterations in role order, A then B; a WTException thrown here reaches the
        // caller, and no record is returned.
        history.initialize(roleAObject, roleBObject);
        return history;
    }
}
