// Stand-in for the platform's effectivity service helper: the stored effectivity statements of targets.
package wt.eff;

import java.util.Map;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.util.WTException;

public class EffHelper {

    public static final EffService service = new EffService();

    public static class EffService {

        /** Each target (of the given ones) that has effectivity statements, mapped to the list of them. */
        public Map getEffs(WTCollection targets) throws WTException {
            Map effs = new java.util.LinkedHashMap();
            for (QueryResult qr = PersistenceHelper.manager.find(new wt.query.QuerySpec(Eff.class)); qr.hasMoreElements();) {
                Eff eff = (Eff) qr.nextElement();
                Object target = eff.getTargetReference() == null ? null : eff.getTargetReference().getObject();
                if (target != null && targets.contains(target))
                    ((java.util.List) effs.computeIfAbsent(target, t -> new java.util.ArrayList())).add(eff);
            }
            return effs;
        }
    }
}
