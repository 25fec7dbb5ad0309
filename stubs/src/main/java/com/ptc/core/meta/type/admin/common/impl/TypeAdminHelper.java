// Stand-in for the platform's type administration service: check-out, update and check-in of stored type definitions.
package com.ptc.core.meta.type.admin.common.impl;

import java.rmi.RemoteException;
import java.util.Locale;

import com.ptc.core.meta.type.mgmt.common.TypeDefinitionDefaultView;
import com.ptc.core.meta.type.mgmt.common.TypeDefinitionNodeView;
import com.ptc.core.meta.type.mgmt.server.impl.StandardTypeDefinitionCache;
import com.ptc.core.meta.type.mgmt.server.impl.WTTypeDefinition;

import wt.fc.PersistenceHelper;
import wt.util.WTException;

public class TypeAdminHelper {

    public static final TypeAdminHelper service = new TypeAdminHelper();

    private static WTTypeDefinition stored(Long branchId) throws WTException {
        WTTypeDefinition definition = StandardTypeDefinitionCache.find(branchId);
        if (definition == null) {
            throw new WTException("No type definition of branch " + branchId);
        }
        return definition;
    }

    /** A type may change only while it is not checked in. */
    private static WTTypeDefinition working(Long branchId) throws WTException {
        WTTypeDefinition definition = stored(branchId);
        if (definition.isCheckedIn()) {
            throw new WTException("Type definition " + definition.getName() + " is not checked out");
        }
        return definition;
    }

    public TypeDefinitionNodeView refreshTypeNode(TypeDefinitionNodeView node, Locale locale) throws WTException, RemoteException {
        return new TypeDefinitionDefaultView(stored(node.getBranchId())).toTypeDefinitionNodeView();
    }

    public TypeDefinitionDefaultView getTypeDefDefaultView(TypeDefinitionNodeView node, Locale locale) throws WTException, RemoteException {
        return StandardTypeDefinitionCache.getInstance().getTypeDefinition(node.getBranchId());
    }

    /** Stores the view's attribute default values on the type. */
    public TypeDefinitionDefaultView updateTypeDefDefaultView(TypeDefinitionDefaultView view, Locale locale) throws WTException, RemoteException {
        WTTypeDefinition definition = working(view.getBranchId());
        definition.getAttributeDefaults().putAll(view.getValues());
        return new TypeDefinitionDefaultView((WTTypeDefinition) PersistenceHelper.manager.save(definition));
    }

    public TypeDefinitionNodeView checkoutTypeNode(String domain, TypeDefinitionNodeView node, Locale locale) throws WTException, RemoteException {
        WTTypeDefinition definition = stored(node.getBranchId());
        if (!definition.isCheckedIn()) {
            throw new WTException("Type definition " + definition.getName() + " is already checked out");
        }
        definition.setCheckedIn(false);
        PersistenceHelper.manager.save(definition);
        return refreshTypeNode(node, locale);
    }

    public TypeDefinitionNodeView updateTypeNode(String domain, TypeDefinitionNodeView node, Locale locale) throws WTException, RemoteException {
        WTTypeDefinition definition = working(node.getBranchId());
        definition.setLogicalIdentifier(node.getLogicalIdentifier());
        PersistenceHelper.manager.save(definition);
        return refreshTypeNode(node, locale);
    }

    public TypeDefinitionNodeView checkinTypeNode(TypeDefinitionNodeView node, Locale locale) throws WTException, RemoteException {
        WTTypeDefinition definition = working(node.getBranchId());
        definition.setCheckedIn(true);
        PersistenceHelper.manager.save(definition);
        return refreshTypeNode(node, locale);
    }

    public TypeDefinitionNodeView checkinTypeNode(String domain, TypeDefinitionNodeView node, Locale locale) throws WTException, RemoteException {
        return checkinTypeNode(node, locale);
    }
}
