/*
 * Defines a typed link from an iteration ("referencedBy", the owner) to a master ("references"),
 * built on IteratedReferenceLink. Both factories require the referencedBy object to carry a valid
 * type definition reference. Only the three-argument factory also validates a type for the link
 * itself and stores it. The Typed value and definition methods return null or do nothing.
 */
package wt.configurablelink;

import com.ptc.core.meta.type.mgmt.server.impl.association.AssociationConstrainable;
import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.IconProperties;
import com.ptc.windchill.annotations.metadata.Serialization;
import com.ptc.windchill.annotations.metadata.SupportedAPI;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.fc.archive.Archiveable;
import wt.type.TypeDefinitionInfo;
import wt.type.TypeDefinitionReference;
import wt.type.Typed;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;
import wt.vc.Iterated;
import wt.vc.Mastered;
import wt.vc.struct.IteratedReferenceLink;

/**
 * The unique key joins the role A id, the role B id and the type definition id and branch,
 * allowing one link per type for each iteration and master pair.
 */
@GenAsBinaryLink(
   superClass = IteratedReferenceLink.class,
   interfaces = {Typed.class, AssociationConstrainable.class, Archiveable.class, ConfigurableReferenceLinkTypeInterface.class},
   serializable = Serialization.EXTERNALIZABLE_BASIC,
   roleA = @GeneratedRole(
   supportedAPI = SupportedAPI.PUBLIC,
   name = "referencedBy",
   type = Iterated.class,
   cardinality = Cardinality.ONE_TO_MANY
),
   roleB = @GeneratedRole(
   supportedAPI = SupportedAPI.PUBLIC,
   name = "references",
   type = Mastered.class,
   cardinality = Cardinality.ONE_TO_MANY,
   owner = false
),
   tableProperties = @TableProperties(
   tableName = "ConfigurableReferenceLink",
   compositeUnique1 = "+roleAObjectRef.key.id+roleBObjectRef.key.id+typeDefinitionReference.key.id+typeDefinitionReference.key.branchId"
),
   iconProperties = @IconProperties(
   standardIcon = "wt/clients/images/WTUnknown.gif",
   openIcon = "wt/clients/images/WTUnknown.gif"
)
)
public final class ConfigurableReferenceLink extends _ConfigurableReferenceLink {
   static final long serialVersionUID = 1L;

   // getInitializedInstance validates before the type is set. A failed check throws an unchecked
   // WTRuntimeException, while a veto from setTypeDefinitionReference is wrapped in a WTException.
   public static final ConfigurableReferenceLink newConfigurableReferenceLink(Iterated referencedBy, Mastered references, TypeDefinitionReference typeDefRef) throws WTException {
      ConfigurableReferenceLink link = getInitializedInstance(referencedBy, references, typeDefRef);
      try {
         link.setTypeDefinitionReference(typeDefRef);
         return link;
      } catch (WTPropertyVetoException e) {
         throw new WTException(e);
      }
   }

   // Checks only the referencedBy object and leaves the link's own type definition reference
   // unset.
   public static ConfigurableReferenceLink newConfigurableReferenceLink(Iterated referencedBy, Mastered references) throws WTException {
      if(!ConfigurableLinkHelper.hasValidTDR(referencedBy)) {
         throw new WTRuntimeException("referencedBy role object must be assigned a TypeDefinitionReference.");
      } else {
         ConfigurableReferenceLink link = new ConfigurableReferenceLink();
         link.initialize(referencedBy, references);
         return link;
      }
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

   // Both checks must pass; if either fails, no link is created and the message names both
   // requirements.
   private static ConfigurableReferenceLink getInitializedInstance(Iterated referencedBy, Mastered references, TypeDefinitionReference typeDefRef) throws WTException {
      if(ConfigurableLinkHelper.hasValidTDR(referencedBy) && ConfigurableLinkHelper.isValid(typeDefRef)) {
         ConfigurableReferenceLink link = new ConfigurableReferenceLink();
         link.initialize(referencedBy, references);
         return link;
      } else {
         throw new WTRuntimeException("Link and referencedBy role object must be assigned a TypeDefinitionReference.");
      }
   }
}
