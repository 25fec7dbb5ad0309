/*
 * Checks that the instrumented assembly filter marks one of two member links as
 * not-filtered-no-traverse and leaves the other without a status. The nested Unit is a map-backed
 * navigation step. It holds both links, returns them by type, and records the status the filter's
 * delegate sets on each one. The test obtains the delegate from the factory and runs one filter
 * pass over the unit. It then reads the statuses back from the unit's map.
 */
package wt.epm.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import wt.epm.EPMDocument;
import wt.epm.structure.EPMMemberLink;
import wt.fc.Persistable;
import wt.filter.FilteredStatus;
import wt.filter.NavigationFilter2;
import wt.filter.NavigationFilterDelegate2;
import wt.filter.NavigationFilterDelegateFactory;
import wt.navigation.FilteredStatusDetails;
import wt.navigation.NavigationTag;
import wt.navigation.NavigationUnit;

/** The instrumented assembly filter keeps context-assembly member links but stops traversal below them. */
class InstrumentedAssemblyFilterTest {

    /** One navigation step holding member links and the statuses the filter sets. */
    static class Unit implements NavigationUnit {
        /**
         * Only these objects are visible to the filter, through getElements.
         */
        final Set<Object> elements = new HashSet<>();
        /**
         * A missing key means the filter never set a status, so getFilteredStatus returns null;
         * the assertion on the plain member link depends on that.
         */
        final Map<Object, FilteredStatus> status = new HashMap<>();
        Persistable start, end;
        public Persistable getStartNode() { return start; }
        public Persistable getEndNode() { return end; }
        public boolean hasParents(Object o) { return false; }
        @SuppressWarnings("unchecked")
        public <T> Set<T> getElements(Class<T> type, boolean sub) { Set<T> s = new HashSet<>(); for (Object e : elements) if (type.isInstance(e)) s.add((T) e); return s; }
        /**
         * Child and parent lookups always return empty sets, so the filter can only work from the
         * unit's own elements.
         */
        public <T> Set<T> getChildrn(Object o, Class<T> type, boolean sub) { return new HashSet<>(); }
        public <T> Set<T> getParnts(Object o, Class<T> type, boolean sub) { return new HashSet<>(); }
        public FilteredStatus getFilteredStatus(Object o) { return status.get(o); }
        /**
         * Reports a change when the previous status differs from the new one. Statuses are
         * compared by reference, so setting the same status twice returns false the second time.
         */
        public boolean setFilteredStatus(Object o, FilteredStatus s, FilteredStatusDetails d) { return status.put(o, s) != s; }
        public <T extends NavigationTag> Set<T> getTags(Object o, Class<T> type, boolean sub) { return new HashSet<>(); }
        public boolean addTag(Object o, NavigationTag tag) { return false; }
        public boolean removeTag(Object o, NavigationTag tag) { return false; }
    }

    @Test
    void contextAssemblyLinksAreNotTraversed() throws Exception {
        EPMDocument asm = EPMDocument.newEPMDocument("ASM", "asm", "asm.asm");
        EPMDocument part = EPMDocument.newEPMDocument("PRT", "prt", "prt.prt");
        // The two links join the same assembly to the same part master and differ only in their
        // name and last argument.
        EPMMemberLink context = EPMMemberLink.newEPMMemberLink(asm, part.getMaster(), "ctx.asm", -14);
        EPMMemberLink member = EPMMemberLink.newEPMMemberLink(asm, part.getMaster(), "prt.prt", 2);
        Unit unit = new Unit();
        unit.elements.addAll(List.of(context, member));

        NavigationFilter2 filter = InstrumentedAssemblyFilter.newInstrumentedAssemblyFilter();
        // The delegate is looked up for this filter instance. It runs over the unit with a fresh
        // filter cache and a null last argument.
        NavigationFilterDelegate2 delegate = new NavigationFilterDelegateFactory().getDelegate(filter);
        delegate.filter(unit, filter, delegate.newFilterCache(), null);

        assertEquals(FilteredStatus.NOT_FILTERED_NO_TRAVERSE, unit.getFilteredStatus(context));
        assertNull(unit.getFilteredStatus(member));
    }
}
