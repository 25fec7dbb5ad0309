// Stand-in for the platform's (non-CAD) document: a revision-controlled iteration of a WTDocumentMaster.
package wt.doc;

import wt.enterprise.RevisionControlled;

/**
 * Holds only its container reference and foldering info. The platform's document also carries a
 * name, number, type and life cycle, which this stub lacks.
 */
public class WTDocument extends RevisionControlled implements wt.inf.container.WTContained, wt.change2.Changeable2, wt.change2.SupportingMaterial, wt.folder.FolderEntry {

    private static final long serialVersionUID = 1L;

    private wt.inf.container.WTContainerRef containerReference;
    private wt.folder.FolderingInfo folderingInfo;

    public wt.folder.FolderingInfo getFolderingInfo() {
        return folderingInfo;
    }

    public void setFolderingInfo(wt.folder.FolderingInfo folderingInfo) {
        this.folderingInfo = folderingInfo;
    }

    public wt.inf.container.WTContainerRef getContainerReference() {
        return containerReference;
    }

    public void setContainerReference(wt.inf.container.WTContainerRef containerReference) {
        this.containerReference = containerReference;
    }
}
