/*
 * Saves a CAD document and a part, each after its master, links them with a describe link, and
 * runs the template processor's describes table for the document. The processor gets its HTTP
 * state, context object and empty form data before getDescribesTable writes into an in-memory
 * stream. The stream is then read as UTF-8 and searched for the part's number cell and its escaped
 * name.
 */
package wt.epm.clients.htmltemplates;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import wt.epm.EPMDocument;
import wt.epm.structure.EPMDescribeLink;
import wt.fc.PersistenceHelper;
import wt.method.MethodContext;
import wt.part.WTPart;
import wt.templateutil.processor.HTTPState;

/** The template processor writes the table of the parts a CAD document describes. */
class EPMProcessorServiceTest {

    @Test
    void describesTableListsTheDescribedPart() throws Exception {
        MethodContext context = new MethodContext("template", null);
        try {
            EPMDocument doc = EPMDocument.newEPMDocument("TPL-1", "Housing", "housing.prt");
            // Each master is saved before its iteration, and the saved iteration replaces the
            // local variable.
            PersistenceHelper.manager.save(doc.getMaster());
            doc = (EPMDocument) PersistenceHelper.manager.save(doc);
            // The angle brackets in the part name let the check see them written as &lt; and &gt;.
            WTPart part = WTPart.newWTPart("P-100", "Housing <cast>");
            PersistenceHelper.manager.save(part.getMaster());
            part = (WTPart) PersistenceHelper.manager.save(part);
            PersistenceHelper.manager.save(EPMDescribeLink.newEPMDescribeLink(part, doc));

            EPMProcessorService processor = new EPMProcessorService();
            processor.setState(new HTTPState());
            processor.setContextObj(doc);
            processor.setFormData(new Properties());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            processor.getDescribesTable(new Properties(), Locale.US, out);

            String html = out.toString(StandardCharsets.UTF_8);
            // The HTML is passed as the failure message, so a failing run shows the whole table.
            assertTrue(html.contains("<TD>P-100</TD>") && html.contains("Housing &lt;cast&gt;"), html);
        } finally {
            context.unregister();
        }
    }
}
