/*
 * Adds the flexible-change-link attribute to change-link export and import. Export writes it after
 * the base attributes and both role identifiers. Import reads it for the whole batch only after
 * the base class has resolved role references and checked endpoint uniqueness. Both roles are
 * exported A first, under object-reference tags.
 */
package wt.change2.ixb;

import java.util.List;

import wt.change2.ixb.attr.ExpImpForFlexibleChangeLinkAttr;
import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.profile.ProfilePoint;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.util.WTException;

public abstract class ExpImpForFlexibleChangeLink extends ExpImpForChangeLink {

    @Override
    protected void exportAttributes(Object object, IxbDocument doc, Exporter exporter) throws WTException {
        super.exportAttributes(object, doc, exporter);

        try (ProfilePoint profPt = ProfilePoint.profileAction(EXPORT_PROFILE_PREFIX + "flex_exportAttributes")){
          IxbHndHelper.exportAttribute(ExpImpForFlexibleChangeLinkAttr.class, object, doc, exporter);
        }
    }

    @Override
    public List<IxbHndHelper.ElementObjectPair> importObjectsAttributes(List<IxbHndHelper.ElementObjectPair> importContents, Importer importer) throws WTException {
      // The base method returns a null or empty list unchanged when there is nothing to import,
      // and that value is handed to the batch attribute import as is.
      List<IxbHndHelper.ElementObjectPair> importList = super.importObjectsAttributes(importContents, importer);
      
      try (ProfilePoint profPt = ProfilePoint.profileAction(EXPORT_PROFILE_PREFIX + "flex_importAttributes")){
        IxbHndHelper.importAttributeBatch(ExpImpForFlexibleChangeLinkAttr.class,
                                          importList, importer);
      }
      
      return importList;
    }
    

    @Override
    protected boolean isRoleAFirst() {
        // Returning true makes exportBothRoleObjects write the roleA identifier before the roleB
        // one.
        return true;
    }

    @Override
    protected String getLinkRoleATag() {
        // With the suffixes from ExpImpForChangeLink, role A is written as
        // "roleA/ObjectReference/ufid" or "roleA/ObjectReference/localId", and getRoleName turns
        // this tag into "roleA" for debug logging.
        return "roleA/ObjectReference";
    }

    @Override
    protected String getLinkRoleBTag() {
        return "roleB/ObjectReference";
    }

}
