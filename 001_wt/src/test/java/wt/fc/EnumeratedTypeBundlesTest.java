/*
 * Checks by reflection that each listed enumerated type yields its value set. For a class named X,
 * the test calls the static no-argument method getXSet and asserts that the result is not null,
 * with the class name as the failure message.
 */
package wt.fc;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import wt.access.AdHocAccessKey;
import wt.access.configuration.SecurityLabel1;
import wt.access.configuration.SecurityLabel10;
import wt.access.configuration.SecurityLabel2;
import wt.access.configuration.SecurityLabel3;
import wt.access.configuration.SecurityLabel4;
import wt.access.configuration.SecurityLabel5;
import wt.audit.AuditEventType;
import wt.conflict.MesgCategory;
import wt.conflict.ResolutionType;
import wt.epm.attributes.EPMAttributeAccessOperations;
import wt.epm.attributes.EPMAttributeMappingContext;
import wt.epm.modelitems.link.ModelItemPartLinkType;
import wt.epm.workspaces.LocalCacheState;

/** Each enumerated type builds its value set from the bundle its class names. */
class EnumeratedTypeBundlesTest {

    @Test
    void valueSetsLoad() throws Exception {
        for (Class<?> type : List.of(SecurityLabel1.class, SecurityLabel2.class, SecurityLabel3.class, SecurityLabel4.class,
                SecurityLabel5.class, SecurityLabel10.class, ModelItemPartLinkType.class, EPMAttributeAccessOperations.class,
                EPMAttributeMappingContext.class, AuditEventType.class, AdHocAccessKey.class, LocalCacheState.class,
                MesgCategory.class, ResolutionType.class)) {
            // invoke(null) works only because the method is static. If no method has the built
            // name, getMethod throws NoSuchMethodException and fails the test.
            assertNotNull(type.getMethod("get" + type.getSimpleName() + "Set").invoke(null), type.getName());
        }
    }
}
