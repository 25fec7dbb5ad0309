// Stand-in for the platform's attribute handler that writes a principal reference as a WTPrincipalReference element and finds the saved principal again on import.
package wt.org.ixb.handlers.forattributes;

import wt.facade.ixb.IxbElement;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.AttributeExporterImporterTemplate;
import wt.org.WTGroup;
import wt.org.WTOrganization;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.org.WTUser;
import wt.query.QuerySpec;
import wt.util.WTException;

public class ExpImpForWTPrincipalReferenceAttr extends AttributeExporterImporterTemplate {

    public static final String TAG = "WTPrincipalReference";

    /**
     * Adds &lt;WTPrincipalReference name=".." disabled=".." [fullName userEmail | isInternal]&gt; with the
     * values name, ufid (the object identifier) and, for a group, groupName and groupType.
     */
    @Override
    public void exportAttribute(Object obj, IxbElement element, Exporter exporter) throws WTException {
        WTPrincipal principal = obj == null ? null : ((WTPrincipalReference) obj).getPrincipal();
        if (principal == null) {
            return;
        }
        IxbElement e = element.addElement(TAG);
        e.addAttribute("name", principal.getName());
        e.addAttribute("disabled", String.valueOf(principal.isDisabled()));
        if (principal instanceof WTUser) {
            e.addAttribute("fullName", ((WTUser) principal).getFullName());
            e.addAttribute("userEmail", ((WTUser) principal).getEMail());
        }
        if (principal instanceof WTOrganization) {
            e.addAttribute("isInternal", String.valueOf(((WTOrganization) principal).isInternal()));
        }
        e.addValue("name", principal.getName());
        e.addValue("ufid", String.valueOf(PersistenceHelper.getObjectIdentifier(principal)));
        if (principal instanceof WTGroup) {
            e.addValue("groupName", principal.getName());
            e.addValue("groupType", principal.getClass().getName());
        }
    }

    /** The reference to the saved principal of that name (and group class when given), or null. */
    @Override
    public Object importAttribute(Object obj, IxbElement element, Importer importer) throws WTException {
        if (element == null) {
            return null;
        }
        String name = element.getValue("name") != null ? element.getValue("name") : element.getAttribute("name");
        String groupType = element.getValue("groupType");
        QueryResult result = PersistenceHelper.manager.find(new QuerySpec(WTPrincipal.class));
        while (result.hasMoreElements()) {
            WTPrincipal principal = (WTPrincipal) result.nextElement();
            if (principal.getName() != null && principal.getName().equals(name)
                    && (groupType == null || principal.getClass().getName().equals(groupType))) {
                return WTPrincipalReference.newWTPrincipalReference(principal);
            }
        }
        return null;
    }
}
