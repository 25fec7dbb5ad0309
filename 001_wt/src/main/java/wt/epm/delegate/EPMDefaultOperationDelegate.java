/*
 * Gives the permissive defaults for CAD objects whose application registers no delegate. Every
 * check method has an empty body, so no operation is ever refused. Lookups of dependent names,
 * stale contents, soft types and annotations to remove return empty results. Only getBOMItems
 * filters its input. Component ids and attribute editing treat all given objects alike.
 */
package wt.epm.delegate;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import wt.epm.EPMObject;
import wt.epm.annotation.EPMStructureAnnotatable;
import wt.epm.annotation.EPMStructureAnnotationType;
import wt.epm.modelitems.ModelItemLink;
import wt.epm.structure.EPMMemberLink;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.util.WTException;

/**
 * The operation delegate of CAD objects whose authoring application registers none of its own: it
 * refuses no operation, knows no application-specific contents, soft types or component ids, and
 * takes every member link that is neither suppressed, a substitute nor marked non-BOM, and every
 * model item link, as a BOM item.
 */
public class EPMDefaultOperationDelegate implements EPMOperationDelegate {

	public WTCollection getContentsContainingDependentCADName(WTCollection objects) throws WTException {
		return new WTHashSet();
	}

	/**
	 * An empty body means the check passes, so deletion is never blocked here; the other empty
	 * check methods work the same way.
	 */
	public void checkDeleteInWorkspaceAllowed(WTCollection objects) throws WTException {
	}

	public void checkPartialFamilyTableCopyAllowed(WTCollection objects) throws WTException {
	}

	public void validateCADName(WTKeyedMap masterToName) throws WTException {
	}

	public WTKeyedMap getStaleContents(Collection<StaleDocumentInfo> docInfos) throws WTException {
		return new WTKeyedHashMap();
	}

	public void checkCopyInWorkspaceAllowed(WTCollection objects) throws WTException {
	}

	public void checkStructureAnnotationTypeAllowed(EPMStructureAnnotatable annotatable, EPMStructureAnnotationType type) throws WTException {
	}

	public void checkMultipleStructureAnnotationsAllowed(EPMStructureAnnotatable annotatable) throws WTException {
	}

	public boolean isFamilyTableMergeAllowed(EPMObject object) throws WTException {
		return true;
	}

	public void checkRenameAllowed(WTCollection objects) throws WTException {
	}

	/**
	 * A member link is a BOM item only if all three flags are false. For example, a suppressed
	 * link, or a substitute that is not suppressed, is left out. Model item links are added
	 * without any test. The result is a set, so an object given twice appears once. Empty input
	 * gives an empty set.
	 */
	public WTCollection getBOMItems(WTCollection objects) throws WTException {
		WTCollection items = new WTHashSet();
		for (Iterator it = objects.persistableIterator(EPMMemberLink.class, true); it.hasNext();) {
			EPMMemberLink link = (EPMMemberLink) it.next();
			if (!link.isSuppressed() && !link.isSubstitute() && !link.isNonBOM())
				items.add(link);
		}
		items.addAll(objects.subCollection(ModelItemLink.class, true));
		return items;
	}

	public WTKeyedMap getSoftTypeInfos(WTCollection objects) throws WTException {
		return new WTKeyedHashMap();
	}

	public WTKeyedMap getRemoveAnnotation(WTCollection objects) throws WTException {
		return new WTKeyedHashMap();
	}

	/**
	 * Every object lands in the single NO_COMPONENT_ID entry, so no object gets a generated id.
	 */
	public Map<GeneratedCompIdType, WTCollection> generateComponentIDs(WTCollection objects) throws WTException {
		Map<GeneratedCompIdType, WTCollection> map = new HashMap<GeneratedCompIdType, WTCollection>();
		map.put(GeneratedCompIdType.NO_COMPONENT_ID, new WTHashSet(objects));
		return map;
	}

	/**
	 * Attribute editing is allowed for every given object.
	 */
	public WTCollection getEditingAttributeAllowedInstances(WTCollection objects) throws WTException {
		return new WTHashSet(objects);
	}

	public void publishViewablesForDocs(WTCollection documents) throws WTException {
	}
}
