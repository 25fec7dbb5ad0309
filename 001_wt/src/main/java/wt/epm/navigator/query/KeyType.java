package wt.epm.navigator.query;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import wt.epm.navigator.AttributeAlias;
import wt.epm.navigator.ClassAlias;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.VersionReference;

/**
 * Ways to key persistables by a long ID. The order of the constants matters: VERSION_ID comes
 * before BRANCH_ID as the more specific choice for the same attribute.
 */
public enum KeyType {

    OBJECT_ID("thePersistInfo.theObjectIdentifier.id") {

	@Override
	public boolean isSupported(WTCollection collection) throws WTException {
	    /*
	     * Returning true for all cases here, even if the user initially
	     * provides a collection based on versions, since we can always find
	     * the objectified values. And so we will.
	     */
	    return true;
	}

	@Override
	public WTCollection getIdentifiers(WTCollection collection) throws WTException {
	    // Key mask 1 marks an object-based collection, which is returned unchanged.
	    if (KeyType.isObjectBased(collection)) {
		return collection;
	    }

	    WTSet objects = new WTHashSet(collection.size());
	    Iterator<Persistable> iter = collection.persistableIterator();
	    while (iter.hasNext()) {
		// Every member must be Iterated, here and in the other constants, or the cast throws
		// ClassCastException.
		Iterated version = (Iterated) iter.next();
		objects.add(version);
	    }

	    return objects;
	}

	@Override
	protected long getKey(Persistable persistable) throws WTException {
	    return PersistenceHelper.getObjectIdentifier(persistable).getId();
	}

    },
    MASTER_ID("masterReference.key.id") {

	@Override
	public boolean isSupported(WTCollection collection) throws WTException {
	    /*
	     * We must guarantee that this collection is always based on master
	     * identifiers. Check to make sure that in no instance are two
	     * versions, not the same instance, referenced to the same master. If
	     * they do, return false.
	     */
	    Map<ObjectReference, Iterated> versionForMaster = new HashMap<>();
	    Iterator<Persistable> iter = collection.persistableIterator();
	    while (iter.hasNext()) {
		Iterated version = (Iterated) iter.next();
		if (versionForMaster.containsKey(version.getMasterReference()) && !version.equals(versionForMaster.get(version.getMasterReference()))) {
		    return false;
		}
		versionForMaster.put(version.getMasterReference(), version);
	    }

	    return true;
	}

	@Override
	public WTCollection getIdentifiers(WTCollection collection) throws WTException {
	    WTSet masters = new WTHashSet(collection.size());
	    Iterator<Persistable> iter = collection.persistableIterator();
	    while (iter.hasNext()) {
		Iterated version = (Iterated) iter.next();
		// Holds master references, not the versions, so two iterations of one master give one
		// entry.
		masters.add(version.getMasterReference());
	    }

	    return masters;
	}

	@Override
	protected long getKey(Persistable persistable) throws WTException {
	    return ((ObjectIdentifier) ((Iterated) persistable).getMasterReference().getKey()).getId();
	}
    },
    /**
     * Shares its attribute name with BRANCH_ID; the two differ only in which collections each
     * accepts.
     */
    VERSION_ID("iterationInfo.branchId") {

	@Override
	public boolean isSupported(WTCollection collection) throws WTException {
	    /*
	     * We must guarantee that we are referencing the correct version
	     * here; that must be the latest iteration. So check each instance
	     * here to ensure that it is based on LATEST. Return false if one
	     * version is not.
	     *
	     * In addition, check that we do not have multiple versions from the
	     * same version chain. If we do, return false to let other, more
	     * qualified methods, handle it.
	     */
	    Map<VersionReference, Iterated> versionForBranch = new HashMap<>();

	    Iterator<Persistable> iter = collection.persistableIterator();
	    while (iter.hasNext()) {
		Iterated version = (Iterated) iter.next();
		if (!version.isLatestIteration()) {
		    return false;
		}

		VersionReference branch = VersionReference.newVersionReference(version);
		if (versionForBranch.containsKey(branch) && !version.equals(versionForBranch.get(branch))) {
		    return false;
		}
		versionForBranch.put(branch, version);
	    }

	    return true;
	}

	@Override
	public WTCollection getIdentifiers(WTCollection collection) throws WTException {
	    if (KeyType.isVersionBased(collection)) {
		return collection;
	    }

	    // Key mask 2: version based
	    WTSet versions = new WTHashSet(collection.size(), 2);
	    Iterator<Persistable> iter = collection.persistableIterator();
	    while (iter.hasNext()) {
		Iterated version = (Iterated) iter.next();
		versions.add(version);
	    }

	    return versions;
	}

	@Override
	protected long getKey(Persistable persistable) throws WTException {
	    return ((Iterated) persistable).getBranchIdentifier();
	}
    },
    BRANCH_ID("iterationInfo.branchId") {

	@Override
	public boolean isSupported(WTCollection collection) throws WTException {
	    /*
	     * Check that this collection is not based on versions (if it is, we
	     * don't work here--leave it to VERSION_ID) and multiple iterations
	     * from the same version chain. If they are from the same version
	     * chain, we return false, leaving it up to VERSION_ID which is a
	     * more specific instance of this method (in the order of this
	     * enumeration).
	     */
	    if (2 == collection.getKeyMask()) {
		return false;
	    }

	    Map<VersionReference, Iterated> branchForVersion = new HashMap<>();

	    Iterator<Persistable> iter = collection.persistableIterator();
	    while (iter.hasNext()) {
		Iterated version = (Iterated) iter.next();

		VersionReference branch = VersionReference.newVersionReference(version);
		if (branchForVersion.containsKey(branch) && !version.equals(branchForVersion.get(branch))) {
		    return false;
		}
		branchForVersion.put(branch, version);
	    }

	    return true;
	}

	@Override
	public WTCollection getIdentifiers(WTCollection collection) throws WTException {
	    // The result is version-based with key mask 2, even when the input was not.
	    return VERSION_ID.getIdentifiers(collection);
	}

	@Override
	protected long getKey(Persistable persistable) throws WTException {
	    return ((Iterated) persistable).getBranchIdentifier();
	}
    };

    private String attributeName;

    private KeyType(String attributeName) {
	this.attributeName = attributeName;
    }

    /**
     *
     * @param clazz
     *            {@link ClassAlias} of the master or version or iteration
     *            class which this ID value will be used to reference.
     * @return {@link AttributeAlias}
     */
    public AttributeAlias getAttribute(ClassAlias clazz) {
	return new AttributeAlias(clazz, this.attributeName);
    }

    /**
     * On an empty collection every constant answers true, except BRANCH_ID for a collection with
     * key mask 2.
     */
    public abstract boolean isSupported(WTCollection collection) throws WTException;

    public abstract WTCollection getIdentifiers(WTCollection collection) throws WTException;

    protected abstract long getKey(Persistable persistable) throws WTException;

    /**
     * On a duplicate key the later persistable replaces the earlier one. For example, two
     * iterations of one master under MASTER_ID leave one entry. An empty collection gives an empty
     * map.
     */
    public Map<Long, Persistable> generateMap(WTCollection collection) throws WTException {
	Map<Long, Persistable> map = new HashMap<>(collection.size());

	Iterator<Persistable> iter = collection.persistableIterator();
	while (iter.hasNext()) {
	    Persistable persistable = iter.next();
	    map.put(this.getKey(persistable), persistable);
	}

	return map;
    }

    private static boolean isObjectBased(WTCollection collection) {
	return 1 == collection.getKeyMask();
    }

    private static boolean isVersionBased(WTCollection collection) {
	return 2 == collection.getKeyMask();
    }

}
