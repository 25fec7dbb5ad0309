// Stand-in for the platform's attribute definition service helper: keeps the attribute definitions created through it and finds them by path.
package wt.iba.definition.service;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import wt.fc.ObjectIdentifier;
import wt.iba.definition.litedefinition.AbstractAttributeDefinizerNodeView;
import wt.iba.definition.litedefinition.AttributeDefDefaultView;
import wt.iba.definition.litedefinition.AttributeDefNodeView;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Keeps organizers and definitions only in in-memory lists on the shared static instance, so they
 * last as long as the JVM and are never stored, unlike the platform's service, which persists
 * them. Organizers and definitions take their object ids from one shared counter, lastId, rather
 * than from persistence. Organizers are matched by their "/"-separated path name and definitions
 * by name alone. Each node is tied to the object it shows by copying that object's id.
 */
public class IBADefinitionHelper implements IBADefinitionService {

    public static final IBADefinitionHelper service = new IBADefinitionHelper();

    private final List<AttributeDefDefaultView> definitions = new ArrayList<>();

    private long lastId;

    private final List<wt.iba.definition.litedefinition.AttributeOrgDefaultView> organizers = new ArrayList<>();

    /** Keeps the new organizer; a second organizer of the same path fails. */
    public synchronized wt.iba.definition.litedefinition.AttributeOrgDefaultView createAttributeOrganizer(
            wt.iba.definition.litedefinition.AttributeOrgDefaultView organizer) throws WTException, RemoteException {
        for (wt.iba.definition.litedefinition.AttributeOrgDefaultView kept : organizers) {
            if (kept.getName().equals(organizer.getName())) {
                throw new WTException("An attribute organizer named \"" + organizer.getName() + "\" already exists");
            }
        }
        try {
            organizer.setObjectID(ObjectIdentifier.newObjectIdentifier(organizer.getClass(), ++lastId));
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
        organizers.add(organizer);
        return organizer;
    }

    /** Nodes of the organizers kept at the top level (paths without "/"). */
    public synchronized wt.iba.definition.litedefinition.AttributeOrgNodeView[] getAttributeOrganizerRoots() throws WTException, RemoteException {
        List<wt.iba.definition.litedefinition.AttributeOrgNodeView> roots = new ArrayList<>();
        for (wt.iba.definition.litedefinition.AttributeOrgDefaultView organizer : organizers) {
            if (organizer.getName().indexOf('/') < 0) {
                roots.add(node(new wt.iba.definition.litedefinition.AttributeOrgNodeView(organizer.getName(), null, null), organizer));
            }
        }
        return roots.toArray(new wt.iba.definition.litedefinition.AttributeOrgNodeView[roots.size()]);
    }

    /** The organizer kept under the node's path, or null. */
    public synchronized wt.iba.definition.litedefinition.AttributeOrgDefaultView getAttributeOrgDefaultView(
            wt.iba.definition.litedefinition.AttributeOrgNodeView node) throws WTException, RemoteException {
        for (wt.iba.definition.litedefinition.AttributeOrgDefaultView organizer : organizers) {
            if (organizer.getName().equals(node.getHierarchyDisplayName())) {
                return organizer;
            }
        }
        return null;
    }

    /** Keeps the new definition, giving it an object identifier; a second definition of the same name fails. */
    public synchronized AttributeDefDefaultView createAttributeDefinition(AttributeDefDefaultView definition)
            throws WTException, WTPropertyVetoException, RemoteException {
        if (getAttributeDefDefaultViewByPath(definition.getName()) != null) {
            throw new WTException("An attribute definition named \"" + definition.getName() + "\" already exists");
        }
        definition.setObjectID(ObjectIdentifier.newObjectIdentifier(definition.getClass(), ++lastId));
        definitions.add(definition);
        return definition;
    }

    /** The definition named by the path's last part ("/Weight" and "Mass/Weight" both name Weight), or null. */
    public synchronized AttributeDefDefaultView getAttributeDefDefaultViewByPath(String path) throws WTException, RemoteException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        for (AttributeDefDefaultView definition : definitions) {
            if (name.equals(definition.getName())) {
                return definition;
            }
        }
        return null;
    }

    /** The top-level organizer nodes (the stand-in keeps a single domain, which the name does not narrow). */
    public wt.iba.definition.litedefinition.AttributeOrgNodeView[] getAttributeOrganizerRoots(String domain) throws WTException, RemoteException {
        return getAttributeOrganizerRoots();
    }

    /** Nodes of the organizers and definitions kept right under the node's path. */
    public synchronized AbstractAttributeDefinizerNodeView[] getAttributeChildren(String domain, AbstractAttributeDefinizerNodeView parent)
            throws WTException, RemoteException {
        String path = parent.getHierarchyDisplayName();
        List<AbstractAttributeDefinizerNodeView> children = new ArrayList<>();
        for (wt.iba.definition.litedefinition.AttributeOrgDefaultView organizer : organizers) {
            String name = organizer.getName();
            if (name.startsWith(path + "/") && name.indexOf('/', path.length() + 1) < 0) {
                children.add(node(new wt.iba.definition.litedefinition.AttributeOrgNodeView(name.substring(path.length() + 1), null, parent), organizer));
            }
        }
        for (AttributeDefDefaultView definition : definitions) {
            if ((path + "/" + definition.getName()).equals(definition.getHierarchyID())) {
                String className = "wt.iba.definition." + definition.getClass().getSimpleName().replace("DefView", "Definition");
                children.add(node(new AttributeDefNodeView(definition.getName(), definition.getDescription(), parent, className), definition));
            }
        }
        return children.toArray(new AbstractAttributeDefinizerNodeView[children.size()]);
    }

    /** Moves (or renames) the organizer, with all kept below it, to the path of its node's (new) parent and name. */
    public synchronized wt.iba.definition.litedefinition.AttributeOrgNodeView updateAttributeOrganizer(String domain,
            wt.iba.definition.litedefinition.AttributeOrgNodeView node) throws WTException, WTPropertyVetoException, RemoteException {
        wt.iba.definition.litedefinition.AttributeOrgDefaultView moved = null;
        String target = node.getHierarchyDisplayName();
        for (wt.iba.definition.litedefinition.AttributeOrgDefaultView organizer : organizers) {
            if (node.isPersistedObjectEqual(organizer)) {
                moved = organizer;
            } else if (organizer.getName().equals(target)) {
                throw new WTException("An attribute organizer named \"" + target + "\" already exists");
            }
        }
        if (moved == null) {
            throw new WTException("No attribute organizer " + node.getName());
        }
        String old = moved.getName();
        if (target.startsWith(old + "/")) {
            throw new WTException("The attribute organizer " + old + " cannot be moved below itself");
        }
        for (wt.iba.definition.litedefinition.AttributeOrgDefaultView organizer : organizers) {
            if (organizer.getName().equals(old) || organizer.getName().startsWith(old + "/")) {
                organizer.setName(target + organizer.getName().substring(old.length()));
            }
        }
        for (AttributeDefDefaultView definition : definitions) {
            if (definition.getHierarchyID().startsWith(old + "/")) {
                definition.setHierarchyID(target + definition.getHierarchyID().substring(old.length()));
            }
        }
        return node;
    }

    /** Keeps the node's (new) name and description and moves the definition under its node's (new) parent; a name another definition has fails. */
    public synchronized AttributeDefNodeView updateAttributeDefinition(String domain, AttributeDefNodeView node)
            throws WTException, WTPropertyVetoException, RemoteException {
        AttributeDefDefaultView definition = find(node);
        AttributeDefDefaultView named = getAttributeDefDefaultViewByPath(node.getName());
        if (named != null && named != definition) {
            throw new WTException("An attribute definition named \"" + node.getName() + "\" already exists");
        }
        definition.setName(node.getName());
        definition.setDescription(node.getDescription());
        definition.setHierarchyID((node.getParent() == null ? "" : node.getParent().getHierarchyDisplayName()) + "/" + definition.getName());
        return node;
    }

    /** Deletes an organizer that holds nothing. */
    public synchronized void deleteAttributeOrganizer(wt.iba.definition.litedefinition.AttributeOrgNodeView node) throws WTException, RemoteException {
        if (getAttributeChildren(null, node).length > 0) {
            throw new WTException("The attribute organizer " + node.getName() + " is not empty");
        }
        organizers.removeIf(node::isPersistedObjectEqual);
    }

    public synchronized void deleteAttributeDefinition(AttributeDefNodeView node) throws WTException, RemoteException {
        definitions.remove(find(node));
    }

    private AttributeDefDefaultView find(AttributeDefNodeView node) throws WTException {
        for (AttributeDefDefaultView definition : definitions) {
            if (node.isPersistedObjectEqual(definition)) {
                return definition;
            }
        }
        throw new WTException("No attribute definition " + node.getName());
    }

    /** The node, known by the identifier of the object it shows. */
    private static <N extends AbstractAttributeDefinizerNodeView> N node(N node, wt.lite.AbstractLiteObject shown) throws WTException {
        try {
            node.setObjectID(shown.getObjectID());
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
        return node;
    }
}
