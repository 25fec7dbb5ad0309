// Stand-in for the platform's attribute definition service as the definition admin client calls it: the organizer tree, its moves and deletes.
package wt.iba.definition.service;

import java.rmi.RemoteException;

import wt.iba.definition.litedefinition.AbstractAttributeDefinizerNodeView;
import wt.iba.definition.litedefinition.AttributeDefNodeView;
import wt.iba.definition.litedefinition.AttributeOrgNodeView;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Declares only six operations, fewer than the platform's service interface; the helper's create
 * and lookup methods are not part of it.
 */
public interface IBADefinitionService {

    AttributeOrgNodeView[] getAttributeOrganizerRoots(String domain) throws WTException, RemoteException;

    AbstractAttributeDefinizerNodeView[] getAttributeChildren(String domain, AbstractAttributeDefinizerNodeView parent)
            throws WTException, RemoteException;

    AttributeOrgNodeView updateAttributeOrganizer(String domain, AttributeOrgNodeView organizer)
            throws WTException, WTPropertyVetoException, RemoteException;

    AttributeDefNodeView updateAttributeDefinition(String domain, AttributeDefNodeView definition)
            throws WTException, WTPropertyVetoException, RemoteException;

    void deleteAttributeOrganizer(AttributeOrgNodeView organizer) throws WTException, RemoteException;

    void deleteAttributeDefinition(AttributeDefNodeView definition) throws WTException, RemoteException;
}
