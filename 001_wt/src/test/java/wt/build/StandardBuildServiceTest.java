package wt.build;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import wt.fc.PersistenceHelper;
import wt.part.WTPart;

/** The build service refuses to build a part that no build rule builds, naming the part. */
class StandardBuildServiceTest {

    @Test
    void partWithoutBuildRuleIsNotBuilt() throws Exception {
        WTPart part = (WTPart) PersistenceHelper.manager.save(WTPart.newWTPart("NORULE-1", "no rule"));
        NoRulesToBuildException e = assertThrows(NoRulesToBuildException.class, () -> BuildHelper.service.buildTarget(part));
        assertTrue(e.getLocalizedMessage().contains("NORULE-1"), e.getLocalizedMessage());
    }
}
