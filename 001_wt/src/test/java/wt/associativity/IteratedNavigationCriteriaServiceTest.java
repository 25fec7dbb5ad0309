/*
 * Tests how the iterated navigation criteria service narrows iterations to those a latest config
 * spec picks. twoIterations saves a part master and part, then creates and saves a second
 * iteration, giving two iterations of one master. One test passes both iterations straight to
 * processLatest. The other links one upstream part to each downstream iteration and navigates
 * those links through the service. Each test expects only the newer iteration, or the link that
 * ends at it.
 */
package wt.associativity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import wt.associativity.EquivalenceLink;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.part.WTPart;
import wt.part.WTPartMaster;
import wt.services.ServiceFactory;
import wt.vc.VersionControlHelper;

/** Of the iterations found, navigation criteria of the latest config spec keep the latest iteration of each master. */
class IteratedNavigationCriteriaServiceTest {

    /**
     * The service is looked up through ServiceFactory once for each test instance.
     */
    private final IteratedNavigationCriteriaService service = (IteratedNavigationCriteriaService) ServiceFactory
            .getService(IteratedNavigationCriteriaService.class);

    private static WTPart[] twoIterations(String number) throws Exception {
        WTPart first = WTPart.newWTPart(number, "Axle");
        // The master is saved first, then the part; the saved part replaces the local so later
        // calls use the persisted copy.
        PersistenceHelper.manager.save(first.getMaster());
        first = (WTPart) PersistenceHelper.manager.save(first);
        WTArrayList one = new WTArrayList();
        one.add(first);
        // newIterations works on a collection, so the single part is wrapped in a list; its new
        // iteration is fetched back by the original part and then saved.
        WTPart second = (WTPart) PersistenceHelper.manager.save(VersionControlHelper.service.newIterations(one).getPersistable(first));
        // Index 0 holds the older iteration and index 1 the newer, and both share one master.
        return new WTPart[] { first, second };
    }

    @Test
    void latestIterationOfEachMasterIsKept() throws Exception {
        WTPart[] iterations = twoIterations("NC-1");
        WTPart first = iterations[0], second = iterations[1];

        WTArrayList found = new WTArrayList();
        found.add(first);
        found.add(second);
        // Both iterations share master NC-1, so only second may remain after the latest config
        // spec is applied.
        WTCollection latest = service.processLatest(found, NCServerHolder.makeForLatestConfigSpec());
        assertEquals(1, latest.size());
        assertEquals(second, latest.persistableIterator().next());
    }

    @Test
    void externalLinksLeadToTheIterationsTheCriteriaPick() throws Exception {
        // Only the first iteration of NC-2 serves as upstream; the downstream part has two
        // iterations, each with its own link.
        WTPart upstream = twoIterations("NC-2")[0];
        WTPart[] downstream = twoIterations("NC-3");
        PersistenceHelper.manager.save(EquivalenceLink.newEquivalenceLink(upstream, downstream[0]));
        EquivalenceLink toLatest = (EquivalenceLink) PersistenceHelper.manager.save(EquivalenceLink.newEquivalenceLink(upstream, downstream[1]));

        // Of the two links from the upstream part, only the one ending at the latest downstream
        // iteration should come back.
        QueryResult links = service.navigateExternalIteratedLinks(NCServerHolder.makeForLatestConfigSpec(), upstream,
                EquivalenceLink.DOWNSTREAM_ROLE, EquivalenceLink.class, false, true);
        assertEquals(1, links.size());
        assertEquals(toLatest, links.nextElement());
    }
}
