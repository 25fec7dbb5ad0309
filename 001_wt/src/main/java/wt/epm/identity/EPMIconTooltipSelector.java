/*
 * Icon definitions are loaded lazily into a static list on first use and are then shared by every
 * call. Both public methods use the same first-match search. The icon lookup falls back to the
 * criteria's default selector, while the tooltip lookup may return null.
 */
package wt.epm.identity;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.xml.bind.JAXBContext;

import wt.epm.identity.IconManager.SelectionCriteria;
import wt.epm.identity.jaxb.EPMIconConfiguration;
import wt.epm.identity.jaxb.IconDefinition;
import wt.epm.identity.jaxb.IconTooltip;
import wt.epm.identity.jaxb.ObjectFactory;
import wt.epm.util.log.EPMLogger;
import wt.util.IconSelector;

/**
 * Resolves the icon and tooltip of a CAD document on the server from the icon definitions of
 * EPMIcons.xml (the JAXB model of wt.epm.identity.jaxb). The first definition whose given criteria
 * all match is used; a criterion left out of a definition matches anything.
 */
public class EPMIconTooltipSelector {
    private static final EPMLogger logger = EPMLogger.getLogger(EPMIconTooltipSelector.class);
    private static final String CONFIGURATION = "EPMIcons.xml";
    private static List<IconDefinition> definitions;

    public static IconSelector getIconSelector(SelectionCriteria criteria) {
        IconDefinition definition = find(criteria);
        // No matching definition, or a match without an icon, yields the default selector, which
        // may itself be null.
        if (definition == null || definition.getIcon() == null)
            return criteria.getDefaultSelector();
        // A definition that defers to the soft type icon uses the default only when one exists;
        // otherwise it falls through to its own icon.
        if (Boolean.TRUE.equals(definition.isUseUserDefinedSoftTypeIcon()) && criteria.getDefaultSelector() != null)
            return criteria.getDefaultSelector();
        return new IconSelector(definition.getIcon());
    }

    public static String getTooltip(Locale locale, SelectionCriteria criteria) {
        IconDefinition definition = find(criteria);
        IconTooltip tooltip = definition == null ? null : definition.getIconTooltip();
        if (tooltip == null)
            return null;
        // With the sub type flag set, the tooltip is the sub type's display name in the given
        // locale. If the criteria have no sub type, the definition's fixed tooltip text is
        // returned instead.
        if (Boolean.TRUE.equals(tooltip.isDocSubTypeAsTooltip()) && criteria.documentSubType != null)
            return criteria.documentSubType.getDisplay(locale);
        return tooltip.getTooltip();
    }

    private static IconDefinition find(SelectionCriteria criteria) {
        for (IconDefinition definition : getDefinitions())
            if (matches(definition, criteria))
                return definition;
        return null;
    }

    private static boolean matches(IconDefinition definition, SelectionCriteria criteria) {
        wt.epm.identity.jaxb.SelectionCriteria c = definition.getSelectionCriteria();
        // The authoring application is checked before the criteria block, so a definition without
        // selection criteria still matches only its own application, if it names one.
        if (!matches(definition.getAuthAppType(), criteria.authoringApplication))
            return false;
        if (c == null)
            return true;
        return matches(c.getDocType(), criteria.documentType)
            && matches(c.getDocSubType(), criteria.documentSubType)
            && (c.getFamilyTableStatus() == null || c.getFamilyTableStatus().value().equals(criteria.familyTableStatus))
            && (c.isMaster() == null || c.isMaster() == criteria.isMaster)
            && (c.isGhost() == null || c.isGhost() == criteria.isGhost)
            && (c.isDerived() == null || c.isDerived() == criteria.isDerived)
            && (c.isPackage() == null || c.isPackage() == criteria.isPackage);
    }

    private static boolean matches(String wanted, Object value) {
        // Compares by string form. A definition naming a doc type never matches criteria whose
        // document type is null.
        return wanted == null || (value != null && wanted.equals(value.toString()));
    }

    private static synchronized List<IconDefinition> getDefinitions() {
        if (definitions == null) {
            try (InputStream in = EPMIconTooltipSelector.class.getResourceAsStream(CONFIGURATION)) {
                // The resource name resolves relative to this class's package; a missing resource
                // gives an empty list rather than an error.
                definitions = in == null ? Collections.<IconDefinition>emptyList()
                    : ((EPMIconConfiguration) JAXBContext.newInstance(ObjectFactory.class).createUnmarshaller().unmarshal(in)).getIconDefinition();
            } catch (Exception ex) {
                logger.error("Cannot read " + CONFIGURATION, ex);
                // The empty list is kept after a failure, so the file is read at most once and
                // every later lookup falls back to defaults.
                definitions = Collections.<IconDefinition>emptyList();
            }
        }
        return definitions;
    }
}
