/*
 * Revises a batch of WTParts and EPMDocuments in one transaction and returns a map from each
 * original object to its new version. reviseAll checks each object, takes either the version id
 * given in its ReviseOptions or the next revise label from the version service, and creates all
 * new versions in one newVersions call. It then copies team template, lifecycle and folder
 * settings onto each new version through updateRevised, stores them, and refreshes their attribute
 * containers before committing. An EPM multi-revise flag is kept in the MethodContext for the
 * whole run and removed in finally, whether the run succeeds or fails.
 */
package wt.epm;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import wt.epm.util.EPMContainerHelper;
import wt.epm.util.EPMException;
import wt.fc.PersistenceHelper;
import wt.fc.WTObject;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTValuedMap;
import wt.folder.Folder;
import wt.folder.FolderEntry;
import wt.folder.FolderHelper;
import wt.folder.Foldered;
import wt.iba.value.service.IBAValueHelper;
import wt.identity.IdentityFactory;
import wt.inf.container.WTContained;
import wt.lifecycle.LifeCycleHelper;
import wt.lifecycle.LifeCycleManaged;
import wt.lifecycle.LifeCycleTemplateReference;
import wt.method.MethodContext;
import wt.org.WTPrincipal;
import wt.part.WTPart;
import wt.pom.Transaction;
import wt.series.MultilevelSeries;
import wt.session.SessionHelper;
import wt.team.TeamManaged;
import wt.team.TeamTemplate;
import wt.team.TeamTemplateReference;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.VersionControlHelper;
import wt.vc.VersionIdentifier;
import wt.vc.Versioned;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

/**
 * Reviser
 */
class ReviseManagerUtility
{
    /**
     * Resource bundle whose message keys "122", "176" and "43" are used by validateObjectToRevise.
     */
    private static final String EPMRESOURCE = "wt.epm.util.EPMResource";

    static WTKeyedMap reviseAll(WTKeyedMap reviseOptionsMap)
            throws WTException
    {
        Transaction t = null;
        try {
            t = new Transaction();
            t.start();

            WTPrincipal currentUser = SessionHelper.manager.getPrincipal();

            // Set inside the try so that the finally block always removes it, even if validation
            // or versioning throws.
            setEPMMultiReviseInProgress(true);

            WTHashSet objectsWithAutoAssignVersionId = new WTHashSet();
            WTKeyedHashMap revisionInformationHashMap = new WTKeyedHashMap();

            // Never read.
            Iterator trackParoitArrowObjectIt = null;
            for (Iterator iterator = reviseOptionsMap.entrySet().
                    iterator(); iterator.hasNext(); )
            {
                WTKeyedMap.WTEntry pair = (WTKeyedMap.WTEntry) iterator.next();

                Versioned objectToRevise = (Versioned) pair.
                                           getKeyAsPersistable();

                // Throws on the first invalid object, which rolls back the transaction and revises
                // nothing.
                validateObjectToRevise(objectToRevise, currentUser);

                ReviseOptions reviseOptions = (ReviseOptions) pair.getValue();
                // WTParts use the part options, and everything else, which after validation is an
                // EPMDocument, uses the document options.
                ReviseOptions.ObjectOptions option = objectToRevise instanceof
                        WTPart
                        ? reviseOptions.part : reviseOptions.document;

                // A null versionId means the next label is assigned automatically, and these
                // objects are gathered for one batched label lookup.
                if (option.versionId == null) {
                    objectsWithAutoAssignVersionId.add(objectToRevise);
                } else {
                    // add specified version id and iteration info
                    revisionInformationHashMap.put(objectToRevise,
                            new Object[]{option.versionId,
                            VersionControlHelper.firstIterationId(objectToRevise)});
                }

            }

            // add default versions ids and iteration into hash map
            if (!objectsWithAutoAssignVersionId.isEmpty()) {
                WTKeyedMap revisionLabels = VersionControlHelper.service.
                                            getNextReviseLabels(objectsWithAutoAssignVersionId,
                        1);
                for (Iterator iterator = revisionLabels.entrySet().iterator();
                             iterator.hasNext(); )
                {
                    WTKeyedMap.WTEntry pair = (WTKeyedMap.WTEntry) iterator.next();
                    Versioned versioned = (Versioned) pair.getKeyAsPersistable();

                    List labels = (List) pair.getValue();

                    if (!labels.isEmpty()) {

                        // The last label of the returned list is the one used.
                        String label = (String) labels.get(labels.size() -
                                1);

                        MultilevelSeries series = VersionControlHelper.
                                                  getVersionIdentifierSeries(
                                versioned);
                        // The level passed is the number of dot-separated parts of the label. For
                        // example "B" gives 1 and "B.2" gives 2.
                        series.setValueWithValidation(label,
                                new StringTokenizer(label, ".").
                                countTokens());
                        VersionIdentifier vid = VersionIdentifier.
                                                newVersionIdentifier(series);
                        // An object whose label list is empty gets no entry here, so it is not
                        // part of the newVersions request.
                        revisionInformationHashMap.put(versioned,
                                new Object[]{vid,
                                VersionControlHelper.firstIterationId(
                                versioned)});
                    }
                }
            }

            // The result is keyed by the original objects, which is why the loop below walks
            // reviseOptionsMap again to pair each original with its new version.
            WTValuedMap newVersionMap = VersionControlHelper.service.
                                        newVersions(revisionInformationHashMap,
                    true);

            for (Iterator iterator = reviseOptionsMap.entrySet().iterator();
                         iterator.hasNext(); )
            {
                WTKeyedMap.WTEntry pair = (WTKeyedMap.WTEntry) iterator.next();
                Versioned objectToRevise = (Versioned) pair.
                                           getKeyAsPersistable();
                Versioned newVersion = (Versioned) newVersionMap.
                                       getPersistable(objectToRevise);

                ReviseOptions reviseOptions = (ReviseOptions) pair.getValue();
                ReviseOptions.ObjectOptions option = objectToRevise instanceof
                        WTPart
                        ? reviseOptions.part : reviseOptions.document;

                // Runs before the store, so the team, lifecycle and folder settings are saved
                // together with the new versions.
                updateRevised(objectToRevise, newVersion,
                              reviseOptions.teamTemplate,
                              option);
            }

            PersistenceHelper.manager.store(newVersionMap.wtValues());

            WTCollection revisedVersions = newVersionMap.wtValues();
            try {
                // Runs after the store, on the persisted new versions. A RemoteException is
                // wrapped as WTException so that it still triggers the rollback.
                IBAValueHelper.service.refreshAttributeContainer(
                        revisedVersions);
            } catch (RemoteException e2) {
                throw new WTException(e2);
            }

            t.commit();
            // Cleared after commit so that the finally block does not roll back committed work.
            t = null;

            // Copies the valued map into a plain WTKeyedHashMap of original to new version for the
            // caller.
            WTKeyedHashMap returnValue = new WTKeyedHashMap();
            for (Iterator entries = newVersionMap.entrySet().iterator(); entries.hasNext(); ) {
                WTValuedMap.WTValuedEntry pair = (WTValuedMap.WTValuedEntry) entries.next();

                returnValue.put((Versioned) pair.getKeyAsPersistable(),
                        (Versioned) pair.getValueAsPersistable());
            }
            return returnValue;
        } catch (WTPropertyVetoException e3) {
            // Veto errors from the setters in updateRevised or from setValueWithValidation are
            // wrapped, and the finally block rolls back.
            throw new WTException(e3);
        } finally {
            setEPMMultiReviseInProgress(false);

            if (t != null) {
                t.rollback();
            }
        }
    }

    /**
     * Updates team template, lifecycle and folder information for a newly revised object.
     * It's a sub-method of reviseAll()
     */
    private static Versioned
            updateRevised(Versioned objectToRevise,
                          Versioned newVersion,
                          TeamTemplate teamTemplate,
                          ReviseOptions.ObjectOptions reviseOptions)
            throws WTException, WTPropertyVetoException
    {
        // The type checks are made on the original object, while the casts and setters apply to
        // the new version. A null team template leaves the new version's team fields as they were.
        if (objectToRevise instanceof TeamManaged) {
            if (teamTemplate != null) {
                // set the team template
                TeamTemplateReference teR = TeamTemplateReference.
                                            newTeamTemplateReference(teamTemplate);
                ((TeamManaged) newVersion).setTeamId(null);
                ((TeamManaged) newVersion).setTeamTemplateId(teR);
            }
        }

        // set the lifecycle 
        if (objectToRevise instanceof LifeCycleManaged) {
            if (reviseOptions.lifeCycle != null) {
                LifeCycleTemplateReference lifecycle = reviseOptions.lifeCycle.
                                                       getLifeCycleTemplateReference();
                LifeCycleHelper.setLifeCycle((LifeCycleManaged) newVersion,
                                             lifecycle);
            }
        }

        // set the folder 
        if (objectToRevise instanceof Foldered) {
            Folder folder;
            if (reviseOptions.folder != null) {
                folder = reviseOptions.folder;
            } else {
                // With no folder option, the new version is placed in the original object's
                // folder.
                folder = FolderHelper.getFolder((FolderEntry) objectToRevise);
            }
            FolderHelper.assignLocation((FolderEntry) newVersion,
                                        folder);
        }

        // reviseAll ignores this return value and reads the new version from its own map.
        return newVersion;
    }

    private static void setEPMMultiReviseInProgress(boolean value) {
        if (value) {
            MethodContext.getContext().put(
                    "wt.epm.EPMDocumentManager.EPM_MULTI_REVISE_IN_PROGRESS",
                    Boolean.
                    TRUE);
        } else {
            // The key is removed rather than set to FALSE, so after the run the context no longer
            // holds it at all.
            MethodContext.getContext().remove(
                    "wt.epm.EPMDocumentManager.EPM_MULTI_REVISE_IN_PROGRESS");
        }
    }

    /**
     * The checks run in this order: the object must be a WTPart or EPMDocument, must not be in a
     * project container, and must not be checked out for currentUser. Each failure throws with the
     * matching resource key.
     */
    private static void validateObjectToRevise(Object object, WTPrincipal currentUser)
            throws WTException
    {

        if (!(object instanceof WTPart) && !(object instanceof EPMDocument)) {
            throw new WTException(EPMRESOURCE,
                                  "122",
                                  null);
        }
        if (EPMContainerHelper.inProject((WTContained) object)) {
            throw new WTException(EPMRESOURCE,
                                  "176",
                                  new Object[]{
                                  IdentityFactory.getDisplayIdentity(object)});
        }
        if (WorkInProgressHelper.isCheckedOut((Workable) object, currentUser)) {
            // Part or model is checkout 	
            Object[] objects = new Object[]{
                               ((WTObject) object).getDisplayIdentity()};
            // Only this check throws EPMException, and it passes the object's display identity as
            // the message argument.
            throw new EPMException(EPMRESOURCE,
                                   "43",
                                   objects);
        }
    }

}
// ReviseManagerUtility
