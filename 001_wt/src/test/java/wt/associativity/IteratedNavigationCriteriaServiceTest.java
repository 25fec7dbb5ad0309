package wt.associativity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import wt.fc.PersistenceHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.part.WTPart;
import wt.part.WTPartMaster;
import wt.services.ServiceFactory;
import wt.vc.VersionControlHelper;

/** Of the iterations found, navigation criteria of the latest config spec keep the latest iteration of each master. */
class IteratedNavigationCriteriaServiceTest {

    @Test
    void latestIterationOfEachMasterIsKept() throws Exception {
        IteratedNavigationCriteriaService service = (IteratedNavigationCriteriaService) ServiceFactory
                .getService(IteratedNavigationCriteriaService.class);
        WTPart first = WTPart.newWTPart("NC-1", "Axle");
        PersistenceHelper.manager.save(first.getMaster());
        first = (WTPart) PersistenceHelper.manager.save(first);
        WTArrayList one = new WTArrayList();
        one.add(first);
        WTPart second = (WTPart) PersistenceHelper.manager.save(VersionControlHelper.service.newIterations(one).getPersistable(first));

        WTArrayList found = new WTArrayList();
        found.add(first);
        found.add(second);
        WTCollection latest = service.processLatest(found, NCServerHolder.makeForLatestConfigSpec());
        assertEquals(1, latest.size());
        assertEquals(second, latest.persistableIterator().next());
    }
}
