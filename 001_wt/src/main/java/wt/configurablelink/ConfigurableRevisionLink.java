package wt.configurablelink;

import com.ptc.core.meta.type.mgmt.server.impl.association.AssociationConstrainable;
import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.IconProperties;
import com.ptc.windchill.annotations.metadata.Serialization;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.access.AdHocControlled;
import wt.access.PolicyAccessControlled;
import wt.access.SecurityLabeled;
import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomainHelper;
import wt.fc.WTReference;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerHelper;
import wt.type.TypeDefinitionInfo;
import wt.type.TypeDefinitionReference;
import wt.type.Typed;
import wt.ufid.Federatable;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;
import wt.vc.Iterated;
import wt.vc.VersionToVersionLink;

/**
 * Configurable revision link is an iterated to iterated link
 * whose type is assigned when the link is created.
 *
 */
@GenAsBinaryLink(
					superClass = VersionToVersionLink.class,
					interfaces = {Typed.class, AssociationConstrainable.class, PolicyAccessControlled.class,
						AdHocControlled.class, ConfigurableRevisionLinkTypeInterface.class, SecurityLabeled.class, Federatable.class},

					roleA = @GeneratedRole(
											name = "linkedFrom",
											type = Iterated.class,
											cardinality = Cardinality.ONE_TO_MANY
										   ),

					roleB = @GeneratedRole(
											name = "linkedTo",
											type = Iterated.class,
											cardinality = Cardinality.ONE_TO_MANY
										   ),

					tableProperties = @TableProperties(
														tableName = "ConfigurableRevisionLink",
														compositeUnique1 = "+roleAObjectRef.key.branchId+roleBObjectRef.key.branchId+typeDefinitionReference.key.id+typeDefinitionReference.key.branchId"
													   ),

					serializable = Serialization.EXTERNALIZABLE_BASIC,

					iconProperties = @IconProperties(
													standardIcon = "wt/clients/images/WTUnknown.gif",
													openIcon = "wt/clients/images/WTUnknown.gif"
												    )
				)
public class ConfigurableRevisionLink extends _ConfigurableRevisionLink {
    static final long serialVersionUID = 1L;

    /**
     * Creates a ConfigurableRevisionLink between the two iterations and
     * assigns its type.
     * 
     * @param roleA    Source, role A
     * @param roleB    To, role B
     * @param typeDef  The type of the link; must be valid
     */
    public static ConfigurableRevisionLink newConfigurableRevisionLink(Iterated roleA, Iterated roleB, TypeDefinitionReference typeDef) throws WTException {
        // The table's composite unique key holds the role A branch, the role B branch and the
        // type, so only one link of a given type may join any iteration of one branch to any
        // iteration of the other.
        ConfigurableRevisionLink configurableRevisionLink = new ConfigurableRevisionLink();
        configurableRevisionLink.initialize(roleA, roleB);
        // An invalid type is rejected with an unchecked WTRuntimeException, while a veto from the
        // setter becomes a checked WTException; in both cases no link is returned.
        if (ConfigurableLinkHelper.isValid(typeDef)) {
            try {
                configurableRevisionLink.setTypeDefinitionReference(typeDef);
            } catch (WTPropertyVetoException wtpve) {
                throw new WTException(wtpve);
            }
        } else {
            throw new WTRuntimeException("Link must be assigned a TypeDefinitionReference");
        }
        return configurableRevisionLink;
    }

    /**
     * This is called when roleAObjectRef is set and sets the domain of this
     * ConfigurableRevisionLink off of roleA.
     *
     * @param reference - Reference to the WTObject for roleA.
     */
    @Override
    public void setRoleAObjectRef(WTReference reference) {
        // The superclass must store the reference first, because getLinkedFrom reads role A back
        // through it.
        super.setRoleAObjectRef(reference);
        //Immediately set the AdministrativeDomainRef off of roleA
        Iterated iterated = getLinkedFrom();
        // When role A resolves to null, the domain is left as it was.
        if (iterated != null) {
            setDomainUsingRoleAObject(iterated);
        }
    }

    /**
     * This sets the domain of this ConfigurableRevisionLink off of roleA: the
     * default domain of its container, or the system domain if roleA is not
     * contained or lives in the classic container.
     *
     * @param iterated - roleA.
     */
    private void setDomainUsingRoleAObject(Iterated iterated) {
        AdminDomainRef adminRef = null;
        try {
            // Role A decides the domain: the system domain when role A is not contained or sits in
            // the classic container, and otherwise its container's default domain.
            if (iterated instanceof WTContained) {
                if (WTContainerHelper.isClassicRef(((WTContained) iterated).getContainerReference())) {
                    adminRef = AdministrativeDomainHelper.getAdminDomainRef(AdministrativeDomainHelper.SYSTEM_DOMAIN);
                } else {
                    adminRef = ((WTContained) iterated).getContainer().getDefaultDomainReference();
                }
            } else {
                adminRef = AdministrativeDomainHelper.getAdminDomainRef(AdministrativeDomainHelper.SYSTEM_DOMAIN);
            }
            this.setDomainRef(adminRef);
        } catch (WTException wte) {
            wte.printStackTrace();
        }
    }

    public String getFlexTypeIdPath() {
        return null;
    }

    public TypeDefinitionInfo getTypeDefinitionInfo () {
        return null;
    }

    public Object getValue() {
        return null;
    }

    public void setValue(String key, String value) {
    }
}
