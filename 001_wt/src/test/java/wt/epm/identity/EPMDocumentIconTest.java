/*
 * Checks the icon and tooltip that EPMDocumentIconDelegate resolves for saved CAD documents. The
 * save helper builds PROE instrumented-assembly documents that differ only in document type and
 * place-holder flag. The test compares the resolved icon file against a standard fallback
 * selector.
 */
package wt.epm.identity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

import wt.epm.EPMAuthoringAppType;
import wt.epm.EPMDocSubType;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentType;
import wt.fc.PersistenceHelper;
import wt.util.IconSelector;

/** A CAD document's icon and tooltip come from the first matching definition of EPMIcons.xml. */
class EPMDocumentIconTest {

    /**
     * Every document gets the same number, authoring application and sub type. Only the type and
     * the place-holder flag vary, so each assertion isolates one of these two inputs.
     */
    private static EPMDocument save(String type, boolean placeHolder) throws Exception {
        EPMDocument doc = EPMDocument.newEPMDocument("A-1", "a", "a.asm");
        doc.getMaster().setAuthoringApplication(EPMAuthoringAppType.toEPMAuthoringAppType("PROE"));
        doc.getMaster().setDocType(EPMDocumentType.toEPMDocumentType(type));
        doc.getMaster().setDocSubType(EPMDocSubType.toEPMDocSubType("INSTRUMENTED_ASSEMBLY"));
        doc.setPlaceHolder(placeHolder);
        if (placeHolder) { // the document service keeps place holders to personal cabinets
            wt.folder.FolderHelper.assignLocation(doc, (wt.folder.Cabinet) PersistenceHelper.manager.save(wt.folder.StandardCabinet.newStandardCabinet("designer", null)));
        }
        return (EPMDocument) PersistenceHelper.manager.save(doc);
    }

    @Test
    void iconAndTooltipFollowTheDocument() throws Exception {
        // This selector is the fallback. A document of type OTHER matches no definition and keeps
        // its epmdoc.gif file.
        IconSelector standard = new IconSelector("wtcore/images/epmdoc.gif");
        EPMDocument assembly = save("CADASSEMBLY", false);
        assertEquals("wtcore/images/proe_asm.gif", EPMDocumentIconDelegate.getIconSelector(assembly, standard).getIconFile());
        assertEquals("Instrumented Assembly", EPMDocumentIconDelegate.getTooltip(assembly, Locale.ENGLISH));
        // The assembly is the same type as the first one, but being a place holder is enough to
        // switch it to the ghost icon.
        assertEquals("wtcore/images/epm_ghost.gif", EPMDocumentIconDelegate.getIconSelector(save("CADASSEMBLY", true), standard).getIconFile());
        assertEquals("wtcore/images/epmdoc.gif", EPMDocumentIconDelegate.getIconSelector(save("OTHER", false), standard).getIconFile());
    }
}
