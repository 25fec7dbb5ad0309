/*
 * Checks that the ERP material configuration service reads its settings for a container from
 * preferences, with the container's own value ahead of the site's. The soft-type preference is set
 * to A,,B at site level and to C on the exchange container, and only C is expected back. The
 * check-out flag reads FALSE before the test sets it and TRUE once it is set at site level.
 */
package wt.esi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import org.junit.jupiter.api.Test;

import wt.fc.PersistenceHelper;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.org.WTUser;
import wt.preference.PreferenceHelper;
import wt.services.ServiceFactory;
import wt.session.SessionHelper;

/** The ERP material settings of a container come from its preferences, the site's when it has none. */
class ERPMaterialConfigurationServiceTest {

    @Test
    void readsSoftTypesAndCheckOutFlagFromPreferences() throws Exception {
        ERPMaterialConfigurationService service = (ERPMaterialConfigurationService) ServiceFactory
                .getService(ERPMaterialConfigurationService.class);
        SessionHelper.manager.setPrincipal((WTUser) PersistenceHelper.manager.save(WTUser.newWTUser("erp")));
        WTContainerRef exchange = WTContainerHelper.getExchangeRef();
        PreferenceHelper.service.setValue("/wt/esi/SoftTypesForAutomaticERPMaterialCreation", "WINDCHILL", null, "A,,B");
        PreferenceHelper.service.setValue("/wt/esi/SoftTypesForAutomaticERPMaterialCreation", "WINDCHILL",
                exchange.getReferencedContainer(), "C");

        // Getting a set of just C shows that the site list is not merged into the container's
        // value.
        assertEquals(Set.of("C"), service.getSoftTypesForAutomatedERPMaterialCreation(exchange));
        assertEquals(Boolean.FALSE, service.getForceCheckOutOnAlterViewSpecificAttributes(exchange));
        PreferenceHelper.service.setValue("/wt/esi/ForceCheckOutOnAlterViewSpecificAttributes", "WINDCHILL", null, Boolean.TRUE);
        assertEquals(Boolean.TRUE, service.getForceCheckOutOnAlterViewSpecificAttributes(exchange));
    }
}
