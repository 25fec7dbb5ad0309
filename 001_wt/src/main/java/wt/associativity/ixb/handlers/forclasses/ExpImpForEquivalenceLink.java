/*
 * Exports and imports equivalence links between two iterated objects. On export it writes the
 * link's local id and, for each end, its ufid and container path, then passes the type, IBA,
 * link-specific and view attributes to their attribute handlers. The role tags returned for roles
 * A and B are the same prefixes export writes under, so on import each end is found where export
 * put it, and both ends are required to be wt.vc.Iterated. Conflict checking and attribute import
 * call the same four attribute handlers against the existing or newly created link. Each handler
 * gets the object returned by the one before it.
 */
package wt.associativity.ixb.handlers.forclasses;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import wt.associativity.EquivalenceLink;
import wt.associativity.ixb.handlers.forattributes.ExpImpForUpstreamDownstreamAttr;
import wt.associativity.ixb.handlers.forclasses.attr.ExpImpForEquivalenceLinkAttr;
import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.fc.Persistable;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerRef;
import wt.ixb.handlers.forattributes.ExpImpForIBAAttr;
import wt.ixb.handlers.forattributes.ExpImpForLocalIdAttr;
import wt.ixb.handlers.forattributes.ExpImpForTypeDefinitionAttr;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ExpImpForLinkObject;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.ufid.Federatable;
import wt.util.WTException;

/**
 * The root tag declared here must match getRootTag so that exported elements are recognised by
 * this handler.
 */
@ExportableType(handlerType="Class", className = EquivalenceLink.class, generateCode=false, superClass = ExpImpForLinkObject.class,   rootTag = "EquivalenceLink")
public class ExpImpForEquivalenceLink extends _ExpImpForEquivalenceLink {

protected String getRootTag() {
    return "EquivalenceLink";
}

protected void exportAttributes(Object ob, IxbDocument parentDoc, Exporter exporter) throws WTException {
    EquivalenceLink equivalenceLink = (EquivalenceLink)ob;
    IxbHndHelper.exportAttribute(ExpImpForLocalIdAttr.class, equivalenceLink, parentDoc, exporter);
    // Each end must be both Federatable and WTContained; an end of any other type raises a
    // ClassCastException and stops the export.
    Federatable fedObjUpstream = (Federatable)equivalenceLink.getUpstream();
    String upstreamUfidString = IxbHndHelper.getUfidString(fedObjUpstream, exporter);
    WTContainerRef upstreamObjCtr = ((WTContained)fedObjUpstream).getContainerReference();
    String upstreamObjCtrPath = IxbHndHelper.getPathOfContainer(upstreamObjCtr);

    Federatable fedObjDownstream = (Federatable)equivalenceLink.getDownstream();
    String downstreamUfidString = IxbHndHelper.getUfidString(fedObjDownstream, exporter);
    WTContainerRef downstreamObjCtr = ((WTContained)fedObjDownstream).getContainerReference();
    String downstreamObjCtrPath = IxbHndHelper.getPathOfContainer(downstreamObjCtr);

    // These paths start with the strings returned by getLinkRoleATag and getLinkRoleBTag, which
    // the import side uses to locate the two ends.
    parentDoc.addValue("upstream/ObjectReference/ufid", upstreamUfidString);
    parentDoc.addValue("upstream/ObjectReference/objectContainerPath", upstreamObjCtrPath);
    parentDoc.addValue("downstream/ObjectReference/ufid", downstreamUfidString);
    parentDoc.addValue("downstream/ObjectReference/objectContainerPath", downstreamObjCtrPath);
    
    IxbHndHelper.exportAttribute(ExpImpForTypeDefinitionAttr.class, equivalenceLink, parentDoc, exporter);
    IxbHndHelper.exportAttribute(ExpImpForIBAAttr.class, equivalenceLink, parentDoc, exporter);
    IxbHndHelper.exportAttribute(ExpImpForEquivalenceLinkAttr.class, equivalenceLink, parentDoc, exporter);
    // The view-name handler runs last and catches its own failures, so a view problem does not
    // stop the export of the other attributes.
    IxbHndHelper.exportAttribute(ExpImpForUpstreamDownstreamAttr.class, equivalenceLink, parentDoc, exporter);
}

public void checkConflicts(IxbElement ixbEquivalenceLink, Importer importer) throws WTException {
    // This is null when no matching link exists yet; the attribute handlers then check only the
    // imported values, for example unknown view names.
    Object existingObject = this._findAmongExistingObjects(ixbEquivalenceLink, importer);
    IxbHndHelper.checkConflictForAttribute(ExpImpForIBAAttr.class, existingObject, ixbEquivalenceLink, importer);
    IxbHndHelper.checkConflictForAttribute(wt.ixb.handlers.forattributes.ExpImpForTypeDefinitionAttr.class, existingObject, ixbEquivalenceLink, importer);
    IxbHndHelper.checkConflictForAttribute(ExpImpForEquivalenceLinkAttr.class, existingObject, ixbEquivalenceLink, importer);
    IxbHndHelper.checkConflictForAttribute(ExpImpForUpstreamDownstreamAttr.class, existingObject, ixbEquivalenceLink, importer);
}

protected Object createLinkObject(IxbElement ixbElem, Importer importer, Persistable upstreamObj, Persistable downStreamObj) throws WTException {
   try {
        // Both ends are cast to wt.vc.Iterated; any failure, including a bad cast, is logged with
        // both object identifiers and null is returned instead of a link.
        return EquivalenceLink.newEquivalenceLink((wt.vc.Iterated)upstreamObj, (wt.vc.Iterated)downStreamObj);
    }
    catch (Exception e) {
        String upstreamObjId = upstreamObj.getPersistInfo().getObjectIdentifier().toString();
        String downStreamObjId = downStreamObj.getPersistInfo().getObjectIdentifier().toString();
        LogHelper.devExc(e, "ExpImpForEquivalenceLink.newObject: could not create a EquivalenceLink; part=<" + upstreamObjId +">, processPlan=<" + downStreamObjId + ">");
        return null;
    }
}

protected Class getLinkClass() {
    return EquivalenceLink.class;
}
protected String getLinkRoleATag() {
    return "upstream/ObjectReference";
}

protected String getLinkRoleBTag() {
    return "downstream/ObjectReference";
}

protected ExpImpForLinkObject.LinkStoreOwnershipType getLinkStoreOwnershipType() {
    // Role A is the upstream end, as getLinkRoleATag shows.
    return ExpImpForLinkObject.LinkStoreOwnershipType.ROLE_A;
}

protected Persistable getRoleAObject(IxbElement parentElement, Importer importer) throws WTException {
    // Resolves the upstream end from the element under the role A tag, requiring the result to be
    // a wt.vc.Iterated.
    return IxbHndHelper.getEndOftheLink(parentElement, importer, getLinkRoleATag(), false, wt.vc.Iterated.class);
}

protected Persistable getRoleBObject(IxbElement parentElement, Importer importer) throws WTException {
    return IxbHndHelper.getEndOftheLink(parentElement, importer, getLinkRoleBTag(),false, wt.vc.Iterated.class);
}

protected void logMissingEndpointsError(Persistable upstreamObject, Persistable downStreamObject) throws WTException {
    // Logs user message "76" with no arguments; the two endpoint objects are not included in the
    // message.
    LogHelper.userError("76", new Object[0]);
}

public Object importObjectAttributes(Object obj, IxbElement ixbElement, Importer importer) throws WTException {
    // An ignored link gets none of its attributes imported and yields null.
    if (isLinkIgnored(ixbElement, importer)) return null;
    Object returnObj = obj;
    returnObj = IxbHndHelper.importAttribute(ExpImpForIBAAttr.class, returnObj, ixbElement, importer);
    returnObj = IxbHndHelper.importAttribute(ExpImpForTypeDefinitionAttr.class, returnObj, ixbElement, importer);
    returnObj = IxbHndHelper.importAttribute(ExpImpForEquivalenceLinkAttr.class, returnObj, ixbElement, importer);
    // View contexts are set last, on the object the earlier handlers returned; if setting a view
    // fails, the whole call returns null.
    returnObj = IxbHndHelper.importAttribute(ExpImpForUpstreamDownstreamAttr.class, returnObj, ixbElement, importer);
    return returnObj;
}
    
    private static void PP(String str) {
        LogHelper.devLog("ExpImpForEquivalenceLink: "+str);
    }

}
