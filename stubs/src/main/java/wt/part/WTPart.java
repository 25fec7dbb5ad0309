// Stand-in for the platform's part: a revision-controlled, contained, typed iteration of a part master, managed in views.
package wt.part;

import wt.enterprise.RevisionControlled;
import wt.iba.value.AttributeContainer;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerRef;
import wt.option.ChoiceMappable;
import wt.type.TypeDefinitionReference;
import wt.type.Typed;
import wt.util.WTException;
import wt.vc.views.Variation1;
import wt.vc.views.Variation2;
import wt.vc.views.ViewManageable;
import wt.vc.views.ViewReference;
import wt.util.WTPropertyVetoException;

/**
 * Keeps a part's fields in memory. Number and name are read through the master that newWTPart
 * sets, and both are null while no master is set. getIdentity joins number, name, version and
 * iteration, so a part without a master starts with "null - null". No setters exist for the
 * variations, so they stay null.
 */
public class WTPart extends RevisionControlled implements WTContained, Typed, ViewManageable, ChoiceMappable, wt.build.BuildTarget, wt.occurrence.UsesOccurrenceContext, wt.iba.value.IBAHolder, wt.folder.FolderEntry, wt.ufid.Federatable, wt.eff.EffManagedVersion, wt.change2.Changeable2, wt.configuration.ConfigurationManageable {
   private wt.ufid.FederatableInfo federatableInfo;

   public wt.ufid.FederatableInfo getFederatableInfo() { return federatableInfo; }

   public void setFederatableInfo(wt.ufid.FederatableInfo federatableInfo) { this.federatableInfo = federatableInfo; }

   private WTContainerRef containerReference;
   private TypeDefinitionReference typeDefinitionReference;
   private AttributeContainer attributeContainer;
   private ViewReference view;
   private Variation1 variation1;
   private Variation2 variation2;
   private wt.folder.FolderingInfo folderingInfo;

   public wt.folder.FolderingInfo getFolderingInfo() { return folderingInfo; }

   public void setFolderingInfo(wt.folder.FolderingInfo folderingInfo) { this.folderingInfo = folderingInfo; }

   /** The first iteration of a new part master. */
   public static WTPart newWTPart(String number, String name) throws WTException, WTPropertyVetoException {
      WTPart part = new WTPart();
      part.setMaster(WTPartMaster.newWTPartMaster(number, name));
      return part;
   }

   public WTPartMaster getMaster() { return (WTPartMaster) super.getMaster(); }

   public String getNumber() { return getMaster() == null ? null : getMaster().getNumber(); }

   public String getName() { return getMaster() == null ? null : getMaster().getName(); }

   /** The view this version is managed in, or null. */
   public ViewReference getView() { return view; }

   public void setView(ViewReference view) { this.view = view; }

   public Variation1 getVariation1() { return variation1; }

   public Variation2 getVariation2() { return variation2; }

   public WTContainerRef getContainerReference() { return containerReference; }

   public void setContainerReference(WTContainerRef containerReference) { this.containerReference = containerReference; }

   public TypeDefinitionReference getTypeDefinitionReference() { return typeDefinitionReference; }

   public void setTypeDefinitionReference(TypeDefinitionReference typeDefinitionReference) { this.typeDefinitionReference = typeDefinitionReference; }

   public AttributeContainer getAttributeContainer() { return attributeContainer; }

   public void setAttributeContainer(AttributeContainer attributeContainer) { this.attributeContainer = attributeContainer; }

   public String getIdentity() { return getNumber() + " - " + getName() + " " + getVersionIdentifier() + "." + getIterationIdentifier(); }
}
