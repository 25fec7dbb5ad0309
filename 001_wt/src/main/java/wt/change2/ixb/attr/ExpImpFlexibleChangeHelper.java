/*
 * Checks an imported change object's "flexible" flag against the server's current change mode and
 * records a conflict on the importer when they disagree. The batch method runs checkConflicts for
 * each element, always passing the importer's current object ID. checkConflicts reads the flag and
 * asks for the mode through reflection on a flexible change helper class. Conflicts are collected
 * in importer.generalConflictSet.
 */
package wt.change2.ixb.attr;

import java.lang.reflect.Method;
import java.util.List;

import wt.conflict.ConflictType;
import wt.facade.ixb.IxbElement;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictType;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ElementImporter;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.imp.IXBImpConflict;
import wt.util.WTException;

public class ExpImpFlexibleChangeHelper extends ExpImpChangeHelper {

    /**
     * Builds one conflict whose message comes from the IXBImpConflictRB bundle under resourceKey,
     * with objectId as its message argument, and files it under the flexible change object
     * conflict type.
     */
    private static void addFlexibleChangeObjectConflict(Importer importer, IxbElement element,
            String objectId, String resourceKey) throws WTException {
        ConflictType conflictType = IXBConflictType.FLEXIBLE_CHANGE_OBJECT_CONFLICT;

        IXBImpConflict conflict = new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
                resourceKey, new Object[] { objectId }, null, null, objectId, true);

        importer.generalConflictSet.addConflict(conflictType, conflict, element, importer,
                new Object[] { objectId });
    }

    @SuppressWarnings("unused")
    public void checkConflictForAttributeBatch(final List<IxbHndHelper.ElementObjectPair> elementObjectPairList, final Importer importer, final ElementImporter handler)
            throws WTException {

        for (IxbHndHelper.ElementObjectPair pair : elementObjectPairList) {
            // Every pair in the batch is reported under the same current object ID, read once per
            // pair from the conflict set.
            checkConflicts(pair.element, importer, importer.generalConflictSet.getCurrentObjectID());
        }
    }

    /**
     * Adds a conflict when the imported flexible flag does not match the
     * current change mode.
     *
     * @param element
     *            - element being imported
     * @param importer
     *            - importer object
     * @param objectDisplayID
     *            - display id of the imported object
     */
    public static void checkConflicts(IxbElement element, Importer importer, String objectDisplayID) throws WTException {

        String importedFlexiblePlane = element.getValue("flexible");
        // An element with no "flexible" value is never checked, so it raises no conflict whatever
        // the mode.
        if (importedFlexiblePlane != null) {
            // parseBoolean is case-insensitive and treats anything other than "true" as false, so
            // "TRUE" counts as flexible while "yes" counts as legacy.
            final boolean isImportedFlexiblePlanChanges = Boolean.parseBoolean(importedFlexiblePlane);
            if (isImportedFlexiblePlanChanges && isLegacyMode()) {

                addFlexibleChangeObjectConflict(importer, element, objectDisplayID,
                        "FLEXIBLE_IMPORT_CONFLICT");
            }
            // Both checks run independently, so one element can raise two conflicts if both mode
            // queries return true.
            if (!isImportedFlexiblePlanChanges && isFlexibleMode()) {

                addFlexibleChangeObjectConflict(importer, element, objectDisplayID, "LEGACY_IMPORT_CONFLICT");

            }
        }
    }

    @SuppressWarnings("deprecation")
    private static boolean invokeFlexChangeHelper(String methodName) throws WTException {
        int count = 0;
        try {
            // Each mode query loads the class, creates a new instance and calls the named
            // no-argument method, so nothing is cached between calls.
            final Class<?> flexClass = Class.forName("wt.change2.flexible.FlexibleChangeHelper");
            final Method method = flexClass.getMethod(methodName);
            final Object permitObj = flexClass.newInstance();
            return ((Boolean) method.invoke(permitObj)).booleanValue();
        } catch (Exception ex) {
            if (ex instanceof WTException) {
                throw (WTException) ex;

            } else {
                // Any failure here, such as a missing class or method or an error inside the
                // invoked method, reaches the caller wrapped in a WTException.
                throw new WTException(ex);
            }
        }
    }

    private static boolean isFlexibleMode() throws WTException {
        return invokeFlexChangeHelper("isFlexibleMode");
    }

    private static boolean isLegacyMode() throws WTException {
        return invokeFlexChangeHelper("isLegacyMode");
    }
}
