package wt.enterprise;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.build.BuildRule;
import wt.build.BuildableLink;
import wt.epm.facade.EPMCommonFacade;
import wt.fc.BinaryLink;
import wt.fc.EvolvableHelper;
import wt.fc.ObjectReference;
import wt.fc.ObjectToObjectLink;
import wt.fc.Persistable;
import wt.fc.PersistenceServerHelper;
import wt.fc.WTObject;
import wt.fc.collections.WTList;
import wt.fc.collections.WTValuedHashMap;
import wt.iba.value.IBAHolder;
import wt.iba.value.service.IBAValueHelper;
import wt.part.WTPart;
import wt.pds.PDSObjectInput;
import wt.pom.Transaction;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * A link delegate that allows copying instances of <code>ObjectToObjectLink</code> and
 * optionally copies their IBA objects if they are IBAHolder.
 */
public class CopyObjectToObjectLinkDelegate implements CopyBinaryLinkDelegate, Externalizable {

	/**
     * Resource from which localizable messages are to be fetched.
     */
    private static final String RESOURCE = "wt.enterprise.enterpriseResource";

	private static final String CLASSNAME = CopyObjectToObjectLinkDelegate.class.getName();

    static final long serialVersionUID = 1;

    /**
     * Externalization version UID.
     * The externalization layout is described below.
     * Externalization Spec:
     * Externalization version:    957977401221134810
     * Variable  Type          Name:
     */
    public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;

    /**
     * Externalization version for old format.
     * The old externalization layout was automatically generated
     */
    @SuppressWarnings("unused")
	protected static final long OLD_FORMAT_VERSION_UID = 6316472649512367594L;

	/**
	 * Loaded once per class. A failure becomes ExceptionInInitializerError, so the class cannot be
	 * used at all if the copy rules cannot be read.
	 */
	private static final CopyRules RULES;

    static {
        try {
	        RULES = new CopyRules();
        } catch (Throwable t) {
            System.err.println("wt.enterprise.StandardEnterpriseService: Error reading wt.enterprise.* properties");
            t.printStackTrace(System.err);
            throw new ExceptionInInitializerError(t);
        }
    }

    /**
     * Write the object to ObjectOutput stream.
     * @param output The ObjectOutput stream.
     */
    public void writeExternal(ObjectOutput output) throws IOException {
        // Only the version long is written; the class has no state to externalize, so a reader
        // consumes exactly one long.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
    }

    /**
     * Initialize the object from ObjectInput stream.
     * @param input The ObjectInput stream.
     */
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        readVersion(this, input, input.readLong(), false, false);
    }

    /**
     * The current version reads nothing more. Any other version goes through readOldVersion, which
     * throws unless it is the old format. After an old-format read from a PDS stream, a rewrite is
     * requested so the stored blob moves to the current version.
     */
    protected boolean readVersion(CopyObjectToObjectLinkDelegate thisExternal, ObjectInput input, long version,
            boolean verbose, boolean test) throws IOException, ClassNotFoundException {
        boolean result = true;
        if (version == EXTERNALIZATION_VERSION_UID) {
            result = readVersion957977401221134810L(input, version, test);
        } else {
            result = readOldVersion(input, version, verbose, test);
            if (input instanceof PDSObjectInput)
                EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        }
        return result;
    }

    /**
     * Only OLD_FORMAT_VERSION_UID is accepted here; any other value fails with
     * InvalidClassException naming the current UID. The old format also carries no fields.
     */
    private boolean readOldVersion(ObjectInput input, long version, boolean verbose, boolean test) throws IOException, ClassNotFoundException {
        boolean result = true;

        if (version != OLD_FORMAT_VERSION_UID) {
            throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version
                + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
        }
        return result;
    }

    /**
     * @see wt.enterprise.CopyBinaryLinkDelegate#copyRelationship(wt.fc.WTObject, wt.fc.WTObject, wt.fc.BinaryLink, String)
     */
    public BinaryLink copyRelationship(WTObject pOriginalObject, WTObject pNewObject, BinaryLink pLink, String pRoleName) throws WTException {
        return copyRelationship(pOriginalObject, pNewObject, null, pLink, pRoleName);
    }

    /**
     * @see CopyBinaryLinkDelegate#copyRelationship(WTObject, WTObject, WTObject, BinaryLink, String)
     */
    public BinaryLink copyRelationship(WTObject originalLeftObject, WTObject newLeftObject, WTObject newRightObject, BinaryLink link, String leftRoleName)
            throws WTException {
        // The end named by leftRoleName is read first. The other end must be the original left
        // object, otherwise null is returned and nothing is copied or inserted.
        Persistable unchangedObject = (Persistable)link.getRoleObject(leftRoleName);
        Persistable nonunchangedObject = link.getOtherObject(unchangedObject);
        // Compared by object identifier, so different in-memory instances of the same persisted
        // object still match.
        if (!(nonunchangedObject.getPersistInfo().getObjectIdentifier()).equals(originalLeftObject.getPersistInfo().getObjectIdentifier()))
            return null;

        // The duplicate is made before the CREATE check so access is tested against the class of
        // the new link. A denial throws before anything is inserted.
        ObjectToObjectLink copiedLink = (ObjectToObjectLink)((ObjectToObjectLink)link).duplicate();
        // Make sure user can create instance of new Class
        AccessControlHelper.manager.checkAccess(copiedLink, AccessPermission.CREATE);

        // now set the new object identifiers
        if (copiedLink instanceof BuildableLink && EPMCommonFacade.getFacade().isMarkedAsBuilt((BuildableLink)copiedLink)) {
            // The built mark is kept only if the new left object's class has a BuildRule among its
            // copy relationships, or if the original is a WTPart whose CAD documents were copied.
            boolean clearLink = true;

            // see if it is already marked as built for the copied object.
            Vector v = RULES.getRelationships(newLeftObject.getClass());

            for (int i = 0; i < v.size(); ++i) {
                if (BuildRule.class.isAssignableFrom((Class)v.elementAt(i))) {
                    clearLink = false; // we have a build rule
                    break;
                }
            }

            // If the part has it's documents copied then do not clear it's links.
            if (originalLeftObject.getClass() == WTPart.class) {
                Set copiedParts = (Set)Transaction.getGlobalMap().get("PARTS_WITH_OWNER_CAD_DOCS_COPIED_SET");
                if (copiedParts != null && copiedParts.contains(originalLeftObject)) {
                    clearLink = false;
                }
            }

            // A null source identification removes the built mark from the copy only; the original
            // link is untouched.
            if (clearLink) {
                try {
                    ((BuildableLink)copiedLink).setSourceIdentification(null);
                } catch (WTPropertyVetoException e) {
                    throw new WTException(e);
                }
            }
        }

        // we ONLY set the Object reference for the LINKS We do not change the link Identifiers-- That is the way it is.
        copiedLink.setRoleObject(newLeftObject, link.getRole(nonunchangedObject));
        if (newRightObject != null) {
            copiedLink.setRoleObject(newRightObject, link.getRole(unchangedObject));
        }
        // Insert the object directly (Need to be smarter about when to call this)
        PersistenceServerHelper.manager.insert(copiedLink);
        if (link instanceof IBAHolder) {
            try {
                WTValuedHashMap origNewMap = new WTValuedHashMap();
                origNewMap.put(copiedLink, link);
                IBAValueHelper.service.copyAttributes(origNewMap, false);
            } catch (RemoteException e) {
                throw new WTException(e);
            }
        }
        return copiedLink;
    }

    /**
     * The current format has no fields, so nothing is read.
     */
    private boolean readVersion957977401221134810L(ObjectInput input, long version, boolean test) throws IOException, ClassNotFoundException {
        return true;
    }

    /**
     * Order matters: build marks are cleared before the CREATE check, so access is checked on the
     * copies in their final state before they are persisted. otherRoles must have at least one
     * entry; its first element is used as the role for every link.
     */
    public WTValuedHashMap copyRelationships(WTList links, WTList rightRolePairs, List otherRoles, WTList referenceClasses) throws WTException {
        WTValuedHashMap map = PersistenceServerHelper.buildCopyLinkMap(links, rightRolePairs, otherRoles, referenceClasses);
        processBuildableLinks(map, (String)otherRoles.get(0));
        AccessControlHelper.manager.checkAccess(map.wtValues(), AccessPermission.CREATE);
        PersistenceServerHelper.manager.copyLink(map);
        return map;
    }

    private void processBuildableLinks(WTValuedHashMap map, String role) throws WTException {
        // now set the new object identifiers
        Iterator linksIter = map.wtValues().subCollection(BuildableLink.class, true).persistableIterator();
        // IS_MULTIOWNER_SET must be in the transaction global map, or unboxing throws
        // NullPointerException. When it is true, built marks are never cleared.
        boolean isMultiOwner = ((Boolean)Transaction.getGlobalMap().get("IS_MULTIOWNER_SET")).booleanValue();
        while (linksIter.hasNext()) {
            BuildableLink copiedLink = (BuildableLink)linksIter.next();
            if (EPMCommonFacade.getFacade().isMarkedAsBuilt(copiedLink) && !isMultiOwner) {
                boolean clearLink = true;
                Persistable newLeftObject = (Persistable)copiedLink.getRoleObject(role);

                // see if it is already marked as built for the copied object.
                Vector v = RULES.getRelationships(newLeftObject.getClass());

                for (int i = 0; i < v.size(); ++i) {
                    if (BuildRule.class.isAssignableFrom((Class)v.elementAt(i))) {
                        clearLink = false; // we have a build rule
                        break;
                    }
                }

                // If the part has it's documents copied then do not clear it's links.
                if (newLeftObject.getClass() == WTPart.class) {
                    Set copiedParts = (Set)Transaction.getGlobalMap().get("PARTS_WITH_OWNER_CAD_DOCS_COPIED_SET");
                    ObjectReference copiedLinkOR = null;
                    Iterator keysIter = map.keySet().iterator();
                    while (keysIter.hasNext()) {
                        Object link = keysIter.next();
                        if (((ObjectReference)map.get(link)).getObject().equals(copiedLink)) {
                            copiedLinkOR = (ObjectReference)link;
                            break;
                        }
                    }
                    if (copiedParts != null && copiedParts.contains(((BuildableLink)copiedLinkOR.getObject()).getRoleAObject())) {
                        clearLink = false;
                    }
                }

                if (clearLink) {
                    try {
                        copiedLink.setSourceIdentification(null);
                    } catch (WTPropertyVetoException e) {
                        throw new WTException(e);
                    }
                }
            }
        }
    }

}
