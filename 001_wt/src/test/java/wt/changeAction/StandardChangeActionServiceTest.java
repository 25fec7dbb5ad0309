/*
 * Tests the change action service and its ties to directives and impacts, on objects saved through
 * PersistenceHelper. Three static helpers save a directive, a part master, and a change action
 * that links the two with a number and an optional state, and each test builds its own fixtures
 * from them. The tests check candidate links filtered by intent, which part master satisfies an
 * action, and which actions address a part. They also check that the Impacts link of a SOLVED
 * action refuses deletion, and that deleting an Impacts link removes the candidate links of its
 * actions.
 */
package wt.changeAction;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import wt.change2.ActionState;
import wt.change2.ChangeAction;
import wt.change2.ChangeHelper2;
import wt.change2.Impacts;
import wt.change2.WTChangeDirective;
import wt.fc.PersistenceHelper;
import wt.part.WTPartMaster;
import wt.util.WTException;

/** The change action service, got from ServiceFactory, on objects saved in the stand-in store. */
class StandardChangeActionServiceTest {

    /**
     * Saves an action owned by the directive and addressing the part; passing null for the state
     * sets no action state, which the tests use for actions that are not solved.
     */
    static ChangeAction action(WTChangeDirective directive, WTPartMaster part, String number, ActionState state) throws Exception {
        ChangeAction action = ChangeAction.newChangeAction();
        action.setNumber(number);
        action.setOwningChangeDirective(directive);
        action.setAddressedPartMaster(part);
        action.setActionState(state);
        return (ChangeAction) PersistenceHelper.manager.save(action);
    }

    static WTChangeDirective directive() throws Exception {
        return (WTChangeDirective) PersistenceHelper.manager.save(WTChangeDirective.newWTChangeDirective());
    }

    static WTPartMaster part(String number) throws Exception {
        return (WTPartMaster) PersistenceHelper.manager.save(WTPartMaster.newWTPartMaster(number, "Bracket"));
    }

    @Test
    void candidateFulfilsItsChangeAction() throws Exception {
        WTPartMaster part = part("CA-1");
        WTPartMaster other = part("CA-2");
        WTChangeDirective directive = directive();
        ChangeAction action = action(directive, part, "ACT-1", null);
        // The link is created with a null intent, yet the query below finds it only under FULFILL
        // and not under REFERENCE.
        ChangeActionHelper.service.createCandidateLink(action, other, null);

        assertEquals(1, ChangeActionHelper.service.getCandidateLinks(action, null, ChangeActionIntent.FULFILL).size());
        assertEquals(0, ChangeActionHelper.service.getCandidateLinks(action, null, ChangeActionIntent.REFERENCE).size());
        // The candidate part, not the addressed one, is what satisfies the action.
        assertEquals(other, ChangeActionHelper.service.getSatisfyDSPartMaster(action));
        // Only the addressed part finds the action; the candidate part other finds none.
        assertEquals(1, ChangeHelper2.service.getActionsAddressedBy(directive, part).size());
        assertEquals(0, ChangeHelper2.service.getActionsAddressedBy(directive, other).size());
    }

    @Test
    void impactOfSolvedActionIsNotDeleted() throws Exception {
        WTPartMaster part = part("CA-3");
        WTChangeDirective directive = directive();
        // The SOLVED state is what makes the impact saved on the next line undeletable.
        action(directive, part, "ACT-2", ActionState.SOLVED);
        Impacts impacts = (Impacts) PersistenceHelper.manager.save(Impacts.newImpacts(directive, part));

        // The delete must throw and leave the impact in place, which isDeleted then confirms.
        assertThrows(WTException.class, () -> PersistenceHelper.manager.delete(impacts));
        assertFalse(PersistenceHelper.isDeleted(impacts));
    }

    @Test
    void deletedImpactTakesTheCandidatesOfItsActions() throws Exception {
        WTPartMaster part = part("CA-4");
        WTChangeDirective directive = directive();
        ChangeAction action = action(directive, part, "ACT-3", null);
        // The candidate is linked with REFERENCE intent; the query after the delete passes null
        // for the intent and expects no links.
        ChangeActionHelper.service.createCandidateLink(action, part("CA-5"), ChangeActionIntent.REFERENCE);
        Impacts impacts = (Impacts) PersistenceHelper.manager.save(Impacts.newImpacts(directive, part));

        PersistenceHelper.manager.delete(impacts);
        assertEquals(0, ChangeActionHelper.service.getCandidateLinks(action, null, null).size());
    }
}
