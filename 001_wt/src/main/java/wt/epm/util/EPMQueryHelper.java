package wt.epm.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.WTReference;
import wt.query.SearchCondition;
import wt.query.WhereExpression;
import wt.vc.Iterated;

/**
 * Small helpers for building and reading CAD queries: ids of objects for "in" conditions, one
 * column of multi-class query rows.
 */
public class EPMQueryHelper {

	/** Per version (branch) of each master, the iteration with the highest iteration number. */
	public static Collection selectLatestIterationPerVersion(Collection iterations) {
		java.util.Map<Object, Iterated> latest = new java.util.LinkedHashMap<Object, Iterated>();
		for (Object o : iterations) {
			if (!(o instanceof Iterated)) {
				continue;
			}
			Iterated it = (Iterated) o;
			Object key = java.util.Arrays.asList(it.getMasterReference() == null ? null : it.getMasterReference().getKey(), it.getBranchIdentifier());
			Iterated current = latest.get(key);
			if (current == null || iterationNumber(it) > iterationNumber(current)) {
				latest.put(key, it);
			}
		}
		return new java.util.ArrayList<Object>(latest.values());
	}

	/** Whether the first iteration comes after the second: a later version of the master, or a later iteration of the same version. */
	public static boolean isLaterIteration(Iterated first, Iterated second) {
		String v1 = first instanceof wt.vc.Versioned ? wt.vc.VersionControlHelper.getVersionIdentifier((wt.vc.Versioned) first).getValue() : "";
		String v2 = second instanceof wt.vc.Versioned ? wt.vc.VersionControlHelper.getVersionIdentifier((wt.vc.Versioned) second).getValue() : "";
		if (!v1.equals(v2)) {
			return v1.length() != v2.length() ? v1.length() > v2.length() : v1.compareTo(v2) > 0;
		}
		return iterationNumber(first) > iterationNumber(second);
	}

	private static long iterationNumber(Iterated it) {
		String value = it.getIterationIdentifier() == null ? null : it.getIterationIdentifier().getValue();
		try {
			return value == null ? 0L : Long.parseLong(value);
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	/** A condition "attribute in ids" on the class. */
	public static SearchCondition buildExpression(Class queryClass, String attribute, long[] ids) {
		return new SearchCondition(queryClass, attribute, ids);
	}

	/** The objects of the result that are of the class, in a new result. */
	public static QueryResult filterObjects(QueryResult result, Class ofClass) {
		Vector kept = new Vector();
		for (Iterator it = result.getObjectVectorIfc().getVector().iterator(); it.hasNext();) {
			Object o = it.next();
			if (ofClass.isInstance(o)) {
				kept.add(o);
			}
		}
		return new QueryResult(new wt.fc.ObjectVector(kept));
	}

	/** A condition "attribute in ids" on the class, or with negate "not in". */
	public static SearchCondition buildExpression(Class queryClass, String attribute, long[] ids, boolean negate) {
		return new SearchCondition(queryClass, attribute, ids, negate);
	}

	/** The objects of the identifiers, those no longer stored left out. */
	public static QueryResult findObjects(ObjectIdentifier[] oids) throws wt.util.WTException {
		Vector found = new Vector();
		for (ObjectIdentifier oid : oids) {
			try {
				found.add(PersistenceHelper.manager.refresh(oid));
			} catch (wt.fc.ObjectNoLongerExistsException gone) {
				// a deleted object has no row
			}
		}
		return new QueryResult(new wt.fc.ObjectVector(found));
	}

	/** The object ids of the objects, references, object identifiers or numbers in the collection. */
	public static long[] extractIds(Collection objects) {
		long[] ids = new long[objects.size()];
		int i = 0;
		for (Iterator it = objects.iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof WTReference) {
				o = ((WTReference) o).getKey();
			}
			if (o instanceof Persistable) {
				o = PersistenceHelper.getObjectIdentifier((Persistable) o);
			}
			ids[i++] = o instanceof ObjectIdentifier ? ((ObjectIdentifier) o).getId() : ((Number) o).longValue();
		}
		return ids;
	}

	/** The object ids of the members of the collection that are instances of one of the classes (or, unless subclasses, of exactly one). */
	public static long[] extractIds(Collection objects, Class[] classes, boolean subclasses) {
		Vector members = new Vector();
		for (Iterator it = EPMHelper.persistableIterator(objects); it.hasNext();) {
			Object obj = it.next();
			for (Class c : classes) {
				if (subclasses ? c.isInstance(obj) : obj != null && obj.getClass() == c) {
					members.add(obj);
					break;
				}
			}
		}
		return extractIds(members);
	}

	/** The ids of the masters of the iterations in the collection. */
	public static long[] extractMasterIds(Collection iterations) throws wt.util.WTException {
		Vector masters = new Vector();
		for (Iterator it = EPMHelper.persistableIterator(iterations); it.hasNext();) {
			masters.add(((Iterated) it.next()).getMasterReference());
		}
		return extractIds(masters);
	}

	/** The element of each array row that is of the class. */
	public static QueryResult extractObjects(QueryResult result, Class type) {
		Vector column = new Vector();
		for (Object row : result.getObjectVectorIfc().getVector()) {
			for (Object o : (Object[]) row) {
				if (type.isInstance(o)) {
					column.add(o);
					break;
				}
			}
		}
		return new QueryResult(column);
	}

	/** Of each master's iterations in the result, the latest one (the last one when none is marked latest). */
	public static QueryResult getLatestCompatible(QueryResult result) throws wt.util.WTException {
		java.util.Map<Object, Object> latest = new java.util.LinkedHashMap<Object, Object>();
		for (Object o : result.getObjectVectorIfc().getVector()) {
			Object key = ((Iterated) o).getMasterReference().getKey();
			Object kept = latest.get(key);
			if (kept == null || !wt.vc.VersionControlHelper.isLatestIteration((Iterated) kept))
				latest.put(key, o);
		}
		return new QueryResult(new Vector(latest.values()));
	}

	/** The parameter definitions held by the masters of the family tables. */
	public static QueryResult lookupParameterDefinitions(Collection familyTables) throws wt.util.WTException {
		return findWhereIn(wt.epm.familytable.EPMParameterDefinition.class, "containerReference.key.id", familyTableMasters(familyTables));
	}

	/** The feature definitions held by the masters of the family tables. */
	public static QueryResult lookupFeatureDefinitions(Collection familyTables) throws wt.util.WTException {
		return findWhereIn(wt.epm.familytable.EPMFeatureDefinition.class, "containerReference.key.id", familyTableMasters(familyTables));
	}

	/** The columns of the family tables. */
	public static QueryResult lookupFamilyTableColumns(Collection familyTables) throws wt.util.WTException {
		return findWhereIn(wt.epm.familytable.EPMFamilyTableColumn.class, "familyTableReference.key.id", extractIds(familyTables));
	}

	/** The cells of the rows of the contained-in links. */
	public static QueryResult lookupFamilyTableCells(Collection containedInLinks) throws wt.util.WTException {
		return findWhereIn(wt.epm.familytable.EPMFamilyTableCell.class, "containerReference.key.id", extractIds(containedInLinks));
	}

	/** Loads the attribute values of the holders into their attribute containers; returns the holders. */
	public static wt.fc.collections.WTCollection lookupIBAs(Collection holders) throws wt.util.WTException {
		try {
			return wt.iba.value.service.IBAValueHelper.service.refreshAttributeContainer(new wt.fc.collections.WTArrayList(holders));
		} catch (java.rmi.RemoteException e) {
			throw new wt.util.WTException(e);
		}
	}

	/** The parameter maps of the attribute holders. */
	public static QueryResult lookupParamMaps(Collection holders) throws wt.util.WTException {
		return findWhereIn(wt.epm.attributes.EPMParameterMap.class, "IBAHolderReference.key.id", extractIds(holders));
	}

	/** The parameter maps and parameter unit infos of the attribute holders. */
	public static QueryResult lookupEPMParameterUnitInfoAndParameterMap(Collection holders) throws wt.util.WTException {
		long[] ids = extractIds(holders);
		Vector found = new Vector(findWhereIn(wt.epm.attributes.EPMParameterMap.class, "IBAHolderReference.key.id", ids).getObjectVectorIfc().getVector());
		found.addAll(findWhereIn(wt.epm.attributes.EPMParameterUnitInfo.class, "IBAHolderReference.key.id", ids).getObjectVectorIfc().getVector());
		return new QueryResult(new wt.fc.ObjectVector(found));
	}

	private static long[] familyTableMasters(Collection familyTables) {
		Vector masters = new Vector();
		for (Iterator it = familyTables.iterator(); it.hasNext();) {
			masters.add(((wt.epm.familytable.EPMFamilyTable) it.next()).getFamilyTableMaster());
		}
		return extractIds(masters);
	}

	private static QueryResult findWhereIn(Class queryClass, String attribute, long[] ids) throws wt.util.WTException {
		wt.query.QuerySpec qs = new wt.query.QuerySpec(queryClass);
		qs.appendWhere(buildExpression(queryClass, attribute, ids), new int[] { 0 });
		return PersistenceHelper.manager.find((wt.pds.StatementSpec) qs);
	}

	/** The branch ids of the iterations in the collection. */
	public static long[] extractBranchIds(Collection iterations) {
		long[] ids = new long[iterations.size()];
		int i = 0;
		for (Iterator it = EPMHelper.persistableIterator(iterations); it.hasNext();) {
			ids[i++] = ((Iterated) it.next()).getBranchIdentifier();
		}
		return ids;
	}

	/** Whether the rows of the result are arrays (a query over several classes). */
	public static boolean isArrays(QueryResult result) {
		Vector rows = result.getObjectVectorIfc().getVector();
		return !rows.isEmpty() && rows.get(0) instanceof Object[];
	}

	/** The column at index of each array row. */
	public static QueryResult extractObjects(QueryResult result, int index) {
		Vector column = new Vector();
		for (Object row : result.getObjectVectorIfc().getVector()) {
			column.add(((Object[]) row)[index]);
		}
		return new QueryResult(column);
	}
}
