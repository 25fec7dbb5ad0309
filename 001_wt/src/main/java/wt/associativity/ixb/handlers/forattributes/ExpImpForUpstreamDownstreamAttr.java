/*
 * Carries an equivalence link's upstream and downstream view names through export and import as
 * the element values "upstreamViewName" and "downstreamViewName". Export reads each context's name
 * and re-reads it from the view service. Conflict checking compares imported names with those on
 * an existing link. It then reports each imported name that the view service cannot resolve.
 * Import sets the upstream context first, then the downstream one, on the same link. Conflict
 * descriptors for unresolvable names are kept in this instance's conflictHash, so later objects
 * that name the same view reuse them.
 */
package wt.associativity.ixb.handlers.forattributes;

import java.util.Hashtable;

import wt.associativity.EquivalenceLink;
import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.AttributeExporterImporterTemplate;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.ixb.publicforhandlers.imp.IXBImpConflict;
import wt.util.WTException;
import wt.vc.views.View;
import wt.vc.views.ViewException;
import wt.vc.views.ViewHelper;

public class ExpImpForUpstreamDownstreamAttr extends AttributeExporterImporterTemplate { 

public ExpImpForUpstreamDownstreamAttr() {}

    /**
     * Maps a view name to the conflict descriptor first raised for it; only unresolvable names are
     * stored, so a resolvable name is looked up again on every call.
     */
    Hashtable conflictHash = new Hashtable();
    Hashtable views = new Hashtable();

    public void exportAttribute(Object ob, IxbElement parentElement, Exporter exporter) throws WTException  {
            try {
                String upstreamViewName = getUpstreamViewName(ob);
                String downstreamViewName = getDownstreamViewName(ob);
                parentElement.addValue("upstreamViewName", upstreamViewName);
                parentElement.addValue("downstreamViewName", downstreamViewName);
            }
            catch (Exception e) {
                   // Any failure, including a ClassCastException when ob is not an
                   // EquivalenceLink, is only logged, so the element may lack one or both view
                   // values.
                   LogHelper.devExc(e, "Exception in ExpImpForView, ob=<"+ob+">");
            }
    }

    private String getUpstreamViewName(Object ob) throws WTException{
        String name = null;
        View v = null;
        if ( ((EquivalenceLink)ob).getUpstreamContext() != null) {
            name = ((EquivalenceLink)ob).getUpstreamContext().getName();
        }
        // A null context name skips the lookup entirely and the method returns null; otherwise the
        // name returned is the one stored on the View the service finds, not the context's own
        // name.
        v = ( name == null ? null : ViewHelper.service.getView(name));
        if (name != null) {
            // The view looked up here must exist; if the assertion does not stop execution, a
            // missing view makes the next line throw a NullPointerException.
            LogHelper.assertValue(v != null);
            name = (v.getName());
        }
        return name;
    }

    private String getDownstreamViewName(Object ob) throws WTException{
        String name = null;
        View v = null;
        if ( ((EquivalenceLink)ob).getDownstreamContext() != null) {
            name = ((EquivalenceLink)ob).getDownstreamContext().getName();
        }
        // Same lookup as for upstream: a null context gives null, otherwise the name comes from
        // the View the service returns.
        v = ( name == null ? null : ViewHelper.service.getView(name));
        if (name != null) {
            LogHelper.assertValue(v != null);
            name = (v.getName());
        }
        return name;
    }

    public void checkConflictForAttribute(Object obj, IxbElement parentElement, Importer importer) throws WTException {
        if (IxbHndHelper.shouldIgnoreAttributeConflict(obj, parentElement, importer)) {
            return;
        }
        // Every conflict raised below is tagged with this id, so it is attributed to the object
        // now being checked.
        String currentObjId = importer.generalConflictSet.getCurrentObjectID();

        String importedUpstreamViewName = parentElement.getValue("upstreamViewName");
        String importedDownstreamViewName = parentElement.getValue("downstreamViewName");
        if (obj != null) {
            String existingUpstreamViewName = getUpstreamViewName(obj);
            String existingDownstreamViewName = getDownstreamViewName(obj);
            // Only when a matching link already exists are its current names compared with the
            // imported ones, upstream under message key "0" and downstream under key "1".
            IxbHndHelper.checkConflictAgainstExistingObject( "wt.associativity.ixb.publicforhandlers.imp.AssociativityIXBImpConflictRB","0", importedUpstreamViewName, existingUpstreamViewName, currentObjId, importer);
            IxbHndHelper.checkConflictAgainstExistingObject( "wt.associativity.ixb.publicforhandlers.imp.AssociativityIXBImpConflictRB","1", importedDownstreamViewName, existingDownstreamViewName, currentObjId, importer);
        }
        // Runs even when obj is null, so a brand-new link with an unknown view name still produces
        // a conflict.
        addToConflict(importedUpstreamViewName, importer, currentObjId);
        addToConflict(importedDownstreamViewName, importer, currentObjId);
    }

    private void addToConflict(String viewName, Importer importer, String currentObjId) throws WTException {
        IXBImpConflict conflictDesc = null;
        if (viewName != null ) {
            // A name already found invalid is not looked up again; its cached descriptor is cloned
            // with the current object id, so each object gets its own conflict entry.
            if (conflictHash.containsKey(viewName)) {
                conflictDesc = (IXBImpConflict)conflictHash.get(viewName);
                importer.generalConflictSet.addConflictDesc(conflictDesc.cloneWithNewObjId(currentObjId));
            }
            else {
                boolean isViewVallid = false;
                try {
                        // A WTException from the lookup counts the same as a null view: the name
                        // is invalid.
                        if (viewName != null && ViewHelper.service.getView(viewName) != null) {
                            isViewVallid = true;
                        }
                }
                catch (WTException e) {
                        isViewVallid = false;
                }
                if (isViewVallid == false) {
                    // Built from message key "2" with the view name as its only argument; the
                    // descriptor is cached before it is added, so later objects clone it.
                    conflictDesc = new IXBImpConflict("wt.associativity.ixb.publicforhandlers.imp.AssociativityIXBImpConflictRB", "2", new Object[]{viewName}, currentObjId, false);
                    conflictHash.put(viewName, conflictDesc);
                    importer.generalConflictSet.addConflictDesc(conflictDesc);
                }
            }
        }
    }

public void finalizeCheckConflicts(Importer importer) throws WTException {
}

/**
 * Upstream is set first, then downstream, and both are set on the same link object. The value
 * returned is null if the upstream call fails, otherwise it comes from the downstream call.
 */
public Object importAttribute(Object obj, IxbElement parentElement, Importer importer) throws WTException { 
        String upstreamViewName = parentElement.getValue("upstreamViewName");
        String downstreamViewName = parentElement.getValue("downstreamViewName");
        Object rval = obj;
        rval = setView(upstreamViewName, rval, parentElement, importer, true);
        if (rval == null) {
            return null;
        }
        // setView returns either this same link or null, so passing obj rather than rval sets the
        // downstream context on the same link.
        rval = setView(downstreamViewName, obj, parentElement, importer, false);
        return rval;
}

private Object setView(String viewName, Object obj, IxbElement parentElement, Importer importer, boolean isUpstream) throws WTException {
        EquivalenceLink equivalenceLinkObj = (EquivalenceLink)obj;
        try {
            View view = null;
            // A null name or the literal "((null))" leaves that context as it is, and the link is
            // still returned as a success.
            if (viewName != null && !viewName.equals("((null))")) {
                view = ViewHelper.service.getView(viewName);
                if (isUpstream) {
                    equivalenceLinkObj.setUpstreamContext(view);
                }
                else {
                    equivalenceLinkObj.setDownstreamContext(view);
                }
            }
            return equivalenceLinkObj;
        }
        catch (ViewException e) {
            // When this conflict is ignored, the link is returned with this context unset and
            // import goes on; otherwise the failure is logged and null is returned, which stops
            // importAttribute.
            if (IxbHndHelper.shouldIgnoreAttributeConflict(obj, parentElement, importer)) {
               return equivalenceLinkObj;
            }
            LogHelper.devExc(e, "Exception in ExpImpForView, view=<"+viewName+">");
        }
        catch (Exception e) {
        	// Any other failure is logged and gives null, whatever the ignore setting.
        	LogHelper.devExc(e, "Exception in ExpImpForView, view=<" + viewName + ">");
        }
        return null;
}

private static void PP(String str) {
        LogHelper.devLog("ExpImpForViewAttr: "+str);
}

}
