/*
 * Reads the update counters stored as EPMUpdateCounter rows for a workspace's checkpoint, for the
 * members of that checkpoint's baseline, or for any collection of Trackable objects. Lookups by id
 * list share one private helper that filters on trackableReference.key.id, while the baseline
 * variant joins through BaselineMember instead. Results come back as sets of EPMUpdateCounter
 * objects, which getTrackableToCounterMap turns into reference-to-Integer maps, or directly as
 * such a map from a query that selects only columns. Empty inputs return shared empty collections
 * without running a query.
 */
package wt.epm.workspaces;

import java.util.Iterator;

import wt.epm.interfaces.Trackable;
import wt.epm.util.EPMQueryHelper;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.vc.baseline.BaselineMember;

class TrackableManager {

    protected static Integer getWorkspaceUpdateCounter( EPMWorkspace p_workspace ) throws WTException {

        // The checkpoint is itself looked up as a trackable by its own id. With no counter row the
        // result is null; with several rows, the one returned depends on the set's iteration
        // order.
        long l_checkpoint_id = ((ObjectIdentifier)(p_workspace.getCheckpointReference().getKey())).getId();
        WTSet l_set = getUpdateCounter( new long[]{ l_checkpoint_id } );
        if ( l_set.size() == 0 ) {
            return null;
        }
        else {
            return ((EPMUpdateCounter)(l_set.persistableIterator().next())).getCounter();
        }
    }

    protected static WTSet getUpdateCounter( final WTCollection collection ) throws WTException {

        if ( collection.size() == 0 ) {
            return CollectionsHelper.EMPTY_SET;
        }
        // Only members that are Trackable contribute ids to the query.
        long[] l_ids = EPMQueryHelper.extractIds( collection, new Class[]{ Trackable.class }, true );
        return getUpdateCounter( l_ids );
    }

    private static WTSet getUpdateCounter( long[] p_array_ids ) throws WTException {
        QuerySpec l_query_spec = new QuerySpec( EPMUpdateCounter.class );
        SearchCondition l_search_cond = EPMQueryHelper.buildExpression( EPMUpdateCounter.class, "trackableReference.key.id", p_array_ids );
        // The spec holds a single class at index 0, so the condition is bound to that index.
        l_query_spec.appendWhere( l_search_cond, new int[]{ 0 } );
        WTHashSet l_collection = new WTHashSet();
        PersistenceHelper.manager.find( l_query_spec, l_collection );
        return l_collection;
    }

    protected static WTSet getUpdateCounter( EPMWorkspace p_workspace ) throws WTException {

        QuerySpec l_query_spec = new QuerySpec();

        // Only the counter class is selected; BaselineMember takes part in the join as a filter,
        // and its rows are not returned.
        int l_classlist_update_counter = l_query_spec.appendClassList( EPMUpdateCounter.class, true );
        int l_classlist_baseline_member = l_query_spec.appendClassList( BaselineMember.class, false );

        long l_checkpoint_id = ((ObjectIdentifier)(p_workspace.getCheckpointReference().getKey())).getId();
        // Keeps baseline links whose role A is this workspace's checkpoint, so their role B
        // objects are the members of the checkpoint baseline.
        SearchCondition l_search_cond = new SearchCondition( BaselineMember.class,
                                                             "roleAObjectRef.key.id", "=", l_checkpoint_id );
        l_query_spec.appendWhere( l_search_cond, new int[]{ l_classlist_baseline_member } );

        l_query_spec.appendAnd();

        // A counter is returned only if its trackable is one of those baseline members.
        l_search_cond = new SearchCondition( EPMUpdateCounter.class, "trackableReference.key.id",
                                             BaselineMember.class, "roleBObjectRef.key.id" );
        l_query_spec.appendWhere( l_search_cond,
                                  new int[] { l_classlist_update_counter, l_classlist_baseline_member } );

        WTHashSet l_collection = new WTHashSet();
        PersistenceHelper.manager.find( l_query_spec, l_collection );
        return l_collection;
    }

    /**
     * Every element must be an EPMUpdateCounter, or the cast fails. If two counters share a
     * trackable reference, the one iterated later replaces the earlier entry.
     */
    protected static WTKeyedMap getTrackableToCounterMap( WTCollection p_collection ) throws WTException {

        if ( p_collection.size() == 0 ) {
            return CollectionsHelper.EMPTY_KEYED_MAP;
        }
        WTKeyedMap l_result = new WTKeyedHashMap( p_collection.size() );
        Iterator   l_iterator = p_collection.persistableIterator();

        while ( l_iterator.hasNext() ) {
            EPMUpdateCounter l_update_counter = (EPMUpdateCounter)(l_iterator.next());
            l_result.put( l_update_counter.getTrackableReference(),
                          Integer.valueOf( l_update_counter.getCounter() ) );
        }

        return l_result;
    }


    protected static WTKeyedMap getTrackableCounters( final WTCollection aColl ) throws WTException {
		// Null input, empty input and input with no Trackable members all return the shared empty
		// map, so the query always has ids to filter on.
		if ((aColl != null) && (aColl.size() != 0) &&  (aColl.subCollection(Trackable.class).size() != 0)) {
			QuerySpec aQuery = new QuerySpec();
			int aClassIdx = aQuery.appendClassList(EPMUpdateCounter.class, false);

			// Only the reference and counter columns are selected, not whole objects. Each result
			// row is therefore an Object[] with the reference at index 0 and the counter at index
			// 1, which is how the loop below reads it.
			aQuery.appendSelectReference("trackableReference.key", aClassIdx, true);
			aQuery.appendSelectAttribute("counter", aClassIdx, false);

			aQuery.appendWhere(
				EPMQueryHelper.buildExpression(
					EPMUpdateCounter.class,
					"trackableReference.key.id",
					EPMQueryHelper.extractIds(aColl, new Class[]{Trackable.class}, true)),
				new int[]{aClassIdx});

			QueryResult aQResult = PersistenceServerHelper.manager.query(aQuery);
			WTKeyedMap results = new WTKeyedHashMap(WTKeyedHashMap.getInitialCapacity(aQResult.size()));
			while (aQResult.hasMoreElements()) {
				Object[] aRow = (Object[]) aQResult.nextElement();
				// The counter column may arrive as any Number subtype, so it is narrowed through
				// intValue before boxing.
				results.put((ObjectReference) aRow[0], Integer.valueOf(((Number) aRow[1]).intValue()));
			}
			return results;
		}
		return CollectionsHelper.EMPTY_KEYED_MAP;
	}

}
