package wt.epm.identity;

import java.util.Locale;

import wt.epm.EPMDocument;
import wt.util.IconSelector;
import wt.util.WTException;

/**
 * Icon and tooltip of a CAD document: its selection criteria, resolved by IconManager, with the
 * standard icon as the default. The attribute names are those a TypeInstance of a CAD document
 * carries for the same criteria.
 */
public class EPMDocumentIconDelegate {
    public static final String AUTHORING_APP_ID_ATI = "authoringApplication";
    public static final String EPM_DOC_TYPE_ATI = "docType";
    public static final String EPM_DOC_SUB_TYPE_ATI = "docSubType";
    public static final String PLACE_HOLDER_ATI = "placeHolder";
    public static final String IS_DERIVED_ATI = "derived";
    public static final String EPM_FAMILY_TABLE_STATUS_ATI = "familyTableStatus";
    public static final String PRIMARY_CONTENT_CATEGORY_ATI = "primaryContentCategory";

    public static IconSelector getIconSelector(EPMDocument doc, IconSelector standard) throws WTException {
        IconManager.SelectionCriteria criteria = IconManager.toSelectionCriteria(doc);
        criteria.setDefaultSelector(standard);
        return IconManager.getIconSelector(criteria, standard);
    }

    public static String getTooltip(EPMDocument doc, Locale locale) throws WTException {
        return IconManager.getTooltip(locale, IconManager.toSelectionCriteria(doc));
    }
}
