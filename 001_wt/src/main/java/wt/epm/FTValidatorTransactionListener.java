package wt.epm;

import java.io.IOException;
import java.util.Iterator;

import wt.epm.structure.EPMContainedIn;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.method.MethodContext;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * The family table validator (property wt.epm.familyTableValidator.enabled): when a document is
 * placed in or taken out of a family table, the family must stay compatible, every instance a
 * variant of the family's generic. Objects excluded for the current operation (the working copies
 * of a check-in or check-out) are not validated.
 */
public class FTValidatorTransactionListener {

    private static final String EPMRESOURCE = "wt.epm.util.EPMResource";
    private static final String EXCLUDED = FTValidatorTransactionListener.class.getName() + ".EXCLUDED";

    private final String operation;

    private FTValidatorTransactionListener(String operation) {
        this.operation = operation;
    }

    public static boolean isEnabled() throws WTException {
        try {
            return WTProperties.getLocalProperties().getProperty("wt.epm.familyTableValidator.enabled", false);
        } catch (IOException e) {
            throw new WTException(e);
        }
    }

    /** The listener of the operation (INSERT, UPDATE, REMOVE, PRE_CHECKIN, PRE_CHECKOUT). */
    public static FTValidatorTransactionListener getListener(String operation) {
        return new FTValidatorTransactionListener(operation);
    }

    /** Leaves the objects out of the validation for the rest of the current operation. */
    public void setExclude(WTCollection objects) {
        WTCollection excluded = excluded();
        excluded.addAll(objects);
    }

    public void processInsertUpdate(WTCollection objects) throws WTException {
        validate(objects);
    }

    public void processRemove(WTCollection objects) throws WTException {
        validate(objects);
    }

    private static WTCollection excluded() {
        MethodContext context = MethodContext.getContext();
        WTCollection excluded = (WTCollection) context.get(EXCLUDED);
        if (excluded == null) {
            context.put(EXCLUDED, excluded = new WTHashSet());
        }
        return excluded;
    }

    private void validate(WTCollection objects) throws WTException {
        WTCollection excluded = excluded();
        for (Iterator i = objects.persistableIterator(EPMContainedIn.class, true); i.hasNext();) {
            EPMContainedIn link = (EPMContainedIn) i.next();
            EPMDocument member = (EPMDocument) link.getRoleAObject();
            if (member == null || excluded.contains(member)) {
                continue;
            }
            EPMFamily family = EPMFamily.getEPMFamily(member);
            if (family != null && !family.isCompatible()) {
                throw new WTException(EPMRESOURCE, "FAMILY_TABLE_INCOMPATIBLE", new Object[] { operation, member.getIdentity() });
            }
        }
    }
}
