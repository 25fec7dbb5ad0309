// Stand-in for the platform's attribute definition service helper: keeps the attribute definitions created through it and finds them by path.
package wt.iba.definition.service;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import wt.fc.ObjectIdentifier;
import wt.iba.definition.litedefinition.AttributeDefDefaultView;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class IBADefinitionHelper {

    public static final IBADefinitionHelper service = new IBADefinitionHelper();

    private final List<AttributeDefDefaultView> definitions = new ArrayList<>();

    private final List<wt.iba.definition.litedefinition.AttributeOrgDefaultView> organizers = new ArrayList<>();

    /** Keeps the new organizer; a second organizer of the same path fails. */
    public synchronized wt.iba.definition.litedefinition.AttributeOrgDefaultView createAttributeOrganizer(
            wt.iba.definition.litedefinition.AttributeOrgDefaultView organizer) throws WTException, RemoteException {
        for (wt.iba.definition.litedefinition.AttributeOrgDefaultView kept : organizers) {
            if (kept.getName().equals(organizer.getName())) {
                throw new WTException("An attribute organizer named \"" + organizer.getName() + "\" already exists");
            }
        }
        organizers.add(organizer);
        return organizer;
    }

    /** Nodes of the organizers kept at the top level (paths without "/"). */
    public synchronized wt.iba.definition.litedefinition.AttributeOrgNodeView[] getAttributeOrganizerRoots() throws WTException, RemoteException {
        List<wt.iba.definition.litedefinition.AttributeOrgNodeView> roots = new ArrayList<>();
        for (wt.iba.definition.litedefinition.AttributeOrgDefaultView organizer : organizers) {
            if (organizer.getName().indexOf('/') < 0) {
                roots.add(new wt.iba.definition.litedefinition.AttributeOrgNodeView(organizer.getName(), null, null));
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
        definition.setObjectID(ObjectIdentifier.newObjectIdentifier(definition.getClass(), definitions.size() + 1));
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
}
