/*
 * Exports and imports HangingChangeLink objects, each of which joins a change activity (role A,
 * written first) to a changeable (role B). On export, prepareForExport runs over the whole set
 * first and stores two ufid maps in MethodLocal fields. exportAttributes then writes the base link
 * attributes, followed by ExpImpForHangingChangeLinkAttr's, which reads those maps. On import, the
 * base attribute batch runs first and the attribute handler's batch then runs on its result.
 */
package wt.change2.ixb;

import java.util.Iterator;

import wt.change2.HangingChangeLink;
import wt.change2.ixb.attr.ExpImpForHangingChangeLinkAttr;
import wt.facade.ixb.IxbDocument;
import wt.fc.Persistable;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedMap;
import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.method.MethodLocal;
import wt.change2.ChangeActivity2;
import wt.change2.Changeable2;
import wt.ufid.FederatableServerHelper;
import wt.util.WTException;

/**
 * Export/import handler of hanging change links. Before export it looks up, in one batch each, the
 * ufids of the links' incorporating change notices and original links, which
 * ExpImpForHangingChangeLinkAttr then writes.
 */
public class ExpImpForHangingChangeLink extends ExpImpForChangeLink {

    /** Ufid of each incorpChange reference of the links being exported. */
    public static final MethodLocal<WTKeyedMap> incorpChangeLinkUfids = new MethodLocal<WTKeyedMap>();
    /** Ufid of each originalLink reference of the links being exported. */
    public static final MethodLocal<WTKeyedMap> originalLinkUfids = new MethodLocal<WTKeyedMap>();

    @Override
    protected String getRootTag() {
        return "HangingChangeLink";
    }

    @Override
    protected Class<?> getLinkClass() {
        return HangingChangeLink.class;
    }

    @Override
    public void prepareForExport(WTCollection theSet, Exporter exporter) throws WTException {
        // Base preparation runs first; the lookups below then cover only the hanging links in this
        // set.
        super.prepareForExport(theSet, exporter);
        WTHashSet incorpChanges = new WTHashSet();
        WTHashSet originalLinks = new WTHashSet();
        for (Iterator<?> it = theSet.subCollection(HangingChangeLink.class, true).persistableIterator(); it.hasNext();) {
            HangingChangeLink link = (HangingChangeLink) it.next();
            // A reference that is null or has no key is skipped, so each map holds entries only
            // for keyed references.
            if (link.getIncorpChange() != null && link.getIncorpChange().getKey() != null) {
                incorpChanges.add(link.getIncorpChange());
            }
            if (link.getOriginalLink() != null && link.getOriginalLink().getKey() != null) {
                originalLinks.add(link.getOriginalLink());
            }
        }
        // One getUfids call per reference kind, instead of one per link. The MethodLocal fields
        // keep the maps for the attribute handler to read later within the same method context.
        incorpChangeLinkUfids.set(FederatableServerHelper.service.getUfids(incorpChanges));
        originalLinkUfids.set(FederatableServerHelper.service.getUfids(originalLinks));
    }

    @Override
    protected void exportAttributes(Object object, IxbDocument doc, Exporter exporter) throws WTException {
        super.exportAttributes(object, doc, exporter);
        IxbHndHelper.exportAttribute(ExpImpForHangingChangeLinkAttr.class, object, doc, exporter);
    }

    @Override
    public java.util.List<IxbHndHelper.ElementObjectPair> importObjectsAttributes(java.util.List<IxbHndHelper.ElementObjectPair> importContents, Importer importer) throws WTException {
        java.util.List<IxbHndHelper.ElementObjectPair> importList = super.importObjectsAttributes(importContents, importer);
        // The attribute batch works on the list that the base import returned, not on the incoming
        // list.
        IxbHndHelper.importAttributeBatch(ExpImpForHangingChangeLinkAttr.class, importList, importer);
        return importList;
    }

    @Override
    protected Object createLinkObject(IxbElement element, Importer importer, Persistable objectA, Persistable objectB) throws WTException {
        // Role A is the change activity and role B the changeable, but the factory takes them in
        // the reverse order, changeable first.
        return HangingChangeLink.newHangingChangeLink((Changeable2) objectB, (ChangeActivity2) objectA);
    }

    @Override
    protected String getLinkRoleATag() {
        return "changeActivity/ObjectReference";
    }

    @Override
    protected String getLinkRoleBTag() {
        return "changeable/ObjectReference";
    }

    @Override
    protected boolean isRoleAFirst() {
        // Role A is written before role B, matching the two tags above.
        return true;
    }

    @Override
    protected String getLinkResourceEntry() {
        return "HangingChangeLink";
    }
}
