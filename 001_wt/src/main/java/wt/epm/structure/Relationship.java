package wt.epm.structure;

import java.io.Serializable;

import wt.fc.BinaryLink;
import wt.fc.Persistable;
import wt.introspection.WTIntrospector;
import wt.util.WTException;

/**
 * A link class and the role to navigate to over it. The constants name the relationships of the
 * EPM structure; new ones are built for any other link class and role.
 */
public class Relationship implements Serializable {
    static final long serialVersionUID = 1;

    /** From an assembly document to the masters of its members. */
    public static final Relationship USES = new Relationship(EPMMemberLink.class, "uses");
    /** From a master to the assembly documents that use it. */
    public static final Relationship USED_BY = new Relationship(EPMMemberLink.class, "usedBy");
    /** From a document to the masters it references. */
    public static final Relationship REFERENCES = new Relationship(EPMReferenceLink.class, "references");
    /** From a master to the documents that reference it. */
    public static final Relationship REFERENCED_BY = new Relationship(EPMReferenceLink.class, "referencedBy");
    /** From a variant document to the master of its generic. */
    public static final Relationship GENERIC = new Relationship(EPMVariantLink.class, "generic");
    /** From a generic master to its variant documents. */
    public static final Relationship VARIANT = new Relationship(EPMVariantLink.class, "variant");
    /** From a family table to the documents it contains. */
    public static final Relationship CONTAINS = new Relationship(EPMContainedIn.class, "member");
    /** From a document to the family tables it is contained in. */
    public static final Relationship CONTAINED_IN = new Relationship(EPMContainedIn.class, "containedIn");
    /** From a document to its family tables, resolved to iterations by a config spec. */
    public static final Relationship CONTAINED_IN_OLD = CONTAINED_IN;

    private final Class linkClass;
    private final String role;

    public Relationship(Class linkClass, String role) {
        this.linkClass = linkClass;
        this.role = role;
    }

    public Class getLinkClass() {
        return linkClass;
    }

    /** The role of the objects navigated to. */
    public String getTargetRole() {
        return role;
    }

    /** The side of the link the navigation starts from. */
    public Role getRole() throws WTException {
        boolean targetIsA = role.equals("roleAObject") || !role.equals("roleBObject")
                && role.equals(WTIntrospector.getLinkInfo(linkClass).getRoleA().getName());
        return new Role(!targetIsA);
    }

    /** One side (A or B) of the relationship's links. */
    public static class Role {
        private final boolean roleA;

        Role(boolean roleA) {
            this.roleA = roleA;
        }

        /** Puts the object in this side of the link. */
        public void setObject(BinaryLink link, Persistable object) {
            if (roleA) {
                link.setRoleAObject(object);
            } else {
                link.setRoleBObject(object);
            }
        }
    }
}
