// Stand-in for the platform's interface of links whose role types are constrained by association rules.
package com.ptc.core.meta.type.mgmt.server.impl.association;

public interface AssociationConstrainable extends wt.fc.Persistable {
}
