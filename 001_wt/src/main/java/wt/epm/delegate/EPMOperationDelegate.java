/*
 * Contract for bulk CAD document operations, most of which take a WTCollection so that one call
 * covers many objects. The void check methods report a disallowed operation by throwing
 * WTException. The other methods return collections or keyed maps derived from their input.
 */
package wt.epm.delegate;

import java.util.Collection;
import java.util.Map;

import wt.epm.EPMObject;
import wt.epm.annotation.EPMStructureAnnotatable;
import wt.epm.annotation.EPMStructureAnnotationType;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedMap;
import wt.util.WTException;

public abstract interface EPMOperationDelegate
{
    /**
     * As an interface field it is implicitly static and final, so every implementation and caller
     * sees the same key string.
     */
    public static final String EPM_UPGRADE_CONTEXT_KEY = "epm_upgrade_context_key";

    public abstract WTCollection getContentsContainingDependentCADName(WTCollection paramWTCollection)
            throws WTException;

    public abstract void checkDeleteInWorkspaceAllowed(WTCollection paramWTCollection)
            throws WTException;

    public abstract void checkPartialFamilyTableCopyAllowed(WTCollection paramWTCollection)
            throws WTException;

    public abstract void validateCADName(WTKeyedMap paramWTKeyedMap)
            throws WTException;

    /**
     * The only method here that takes a typed Collection of StaleDocumentInfo rather than a
     * WTCollection.
     */
    public abstract WTKeyedMap getStaleContents(Collection<StaleDocumentInfo> paramCollection)
            throws WTException;

    public abstract void checkCopyInWorkspaceAllowed(WTCollection paramWTCollection)
            throws WTException;

    public abstract void checkStructureAnnotationTypeAllowed(EPMStructureAnnotatable paramEPMStructureAnnotatable, EPMStructureAnnotationType paramEPMStructureAnnotationType)
            throws WTException;

    public abstract void checkMultipleStructureAnnotationsAllowed(EPMStructureAnnotatable paramEPMStructureAnnotatable)
            throws WTException;

    public abstract boolean isFamilyTableMergeAllowed(EPMObject paramEPMObject)
            throws WTException;

    public abstract void checkRenameAllowed(WTCollection paramWTCollection)
            throws WTException;

    public abstract WTCollection getBOMItems(WTCollection paramWTCollection)
            throws WTException;

    public abstract WTKeyedMap getSoftTypeInfos(WTCollection paramWTCollection)
            throws WTException;

    public abstract WTKeyedMap getRemoveAnnotation(WTCollection paramWTCollection)
            throws WTException;

    /**
     * Results are grouped by GeneratedCompIdType, so callers can look up the objects in each of
     * the three groups.
     */
    public abstract Map<GeneratedCompIdType, WTCollection> generateComponentIDs(WTCollection paramWTCollection)
            throws WTException;

    public abstract WTCollection getEditingAttributeAllowedInstances(WTCollection paramWTCollection)
            throws WTException;

    public abstract void publishViewablesForDocs(WTCollection paramWTCollection)
            throws WTException;

    /**
     * The keys of the map returned by generateComponentIDs. An enum constructor is always private,
     * so the explicit private constructor changes nothing.
     */
    public static enum GeneratedCompIdType
    {
        NO_COMPONENT_ID,
        TEMPORARY_COMPONENT_ID,
        STABLE_COMPONENT_ID;

        private GeneratedCompIdType() {  }
    }
}
