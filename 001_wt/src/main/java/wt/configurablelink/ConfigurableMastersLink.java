/*
 * Defines a typed link between two mastered objects, where role A ("tracedBy") owns the link and
 * role B ("traces") is its target. Links are built only through the three-argument factory, which
 * requires a valid type definition reference. Each link's administrative domain follows its
 * tracedBy object, both at creation and whenever role A is reset. The Typed value and definition
 * methods return null or do nothing.
 */
package wt.configurablelink;

import com.ptc.core.meta.type.mgmt.server.impl.association.AssociationConstrainable;
import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.IconProperties;
import com.ptc.windchill.annotations.metadata.Serialization;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.access.PolicyAccessControlled;
import wt.access.SecurityLabeled;
import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomainHelper;
import wt.fc.ObjectToObjectLink;
import wt.fc.WTReference;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerHelper;
import wt.type.TypeDefinitionInfo;
import wt.type.TypeDefinitionReference;
import wt.type.Typed;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;
import wt.vc.Mastered;

/**
 * The composite unique key joins both role object ids with the type definition id and branch, so a
 * pair of masters can hold at most one link of each type.
 */
@GenAsBinaryLink(
   superClass = ObjectToObjectLink.class,
   interfaces = {Typed.class, AssociationConstrainable.class, PolicyAccessControlled.class, ConfigurableMastersLinkTypeInterface.class, SecurityLabeled.class},
   serializable = Serialization.EXTERNALIZABLE_BASIC,
   roleA = @GeneratedRole(
   name = "tracedBy",
   type = Mastered.class,
   cardinality = Cardinality.ONE_TO_MANY
),
   roleB = @GeneratedRole(
   name = "traces",
   type = Mastered.class,
   cardinality = Cardinality.ONE_TO_MANY,
   owner = false
),
   tableProperties = @TableProperties(
   compositeUnique1 = "+roleAObjectRef.key.id+roleBObjectRef.key.id+typeDefinitionReference.key.id+typeDefinitionReference.key.branchId",
   tableName = "ConfigurableMastersLink"
),
   iconProperties = @IconProperties(
   standardIcon = "wt/clients/images/WTUnknown.gif",
   openIcon = "wt/clients/images/WTUnknown.gif"
)
)
public final class ConfigurableMastersLink extends _ConfigurableMastersLink {
   static final long serialVersionUID = 1L;

   // Initializes both roles and the domain before checking typeDefRef. An invalid reference throws
   // an unchecked WTRuntimeException, while a veto from the setter is wrapped in a WTException.
   public static final ConfigurableMastersLink newConfigurableMastersLink(Mastered tracedBy, Mastered traces, TypeDefinitionReference typeDefRef) throws WTException {
      ConfigurableMastersLink result = new ConfigurableMastersLink();
      result.initialize(tracedBy, traces);
      result.setDomainUsingTracedByObject(tracedBy);
      if(ConfigurableLinkHelper.isValid(typeDefRef)) {
         try {
            result.setTypeDefinitionReference(typeDefRef);
            return result;
         } catch (WTPropertyVetoException e) {
            throw new WTException(e);
         }
      } else {
         throw new WTRuntimeException("Link must be assigned a TypeDefinitionReference");
      }
   }

   // Always throws, so a link cannot be created without a type.
   public static ConfigurableMastersLink newConfigurableMastersLink(Mastered tracedBy, Mastered traces) throws WTException {
      throw new UnsupportedOperationException();
   }

   public TypeDefinitionInfo getTypeDefinitionInfo() {
      return null;
   }

   public Object getValue() {
      return null;
   }

   public void setValue(String arg0, String arg1) {
   }

   public String getFlexTypeIdPath() {
      return null;
   }

   // Re-derives the domain after role A changes; if getTracedBy yields null, the previous domain
   // is kept.
   public void setRoleAObjectRef(WTReference roleObjectRef) {
      super.setRoleAObjectRef(roleObjectRef);
      Mastered tracedByObject = this.getTracedBy();
      if(tracedByObject != null) {
         this.setDomainUsingTracedByObject(tracedByObject);
      }

   }

   // Uses the system domain for an object outside any container or in a classic container, and
   // otherwise the container's default domain. A WTException is only printed, leaving the domain
   // unchanged.
   private void setDomainUsingTracedByObject(Mastered tracedByObject) {
      try {
         AdminDomainRef adRef = null;
         if(tracedByObject instanceof WTContained) {
            WTContained c = (WTContained)tracedByObject;
            if(WTContainerHelper.isClassicRef(c.getContainerReference())) {
               adRef = AdministrativeDomainHelper.getAdminDomainRef(AdministrativeDomainHelper.SYSTEM_DOMAIN);
            } else {
               adRef = c.getContainer().getDefaultDomainReference();
            }
         } else {
            adRef = AdministrativeDomainHelper.getAdminDomainRef(AdministrativeDomainHelper.SYSTEM_DOMAIN);
         }

         this.setDomainRef(adRef);
      } catch (WTException e) {
         e.printStackTrace();
      }

   }
}
