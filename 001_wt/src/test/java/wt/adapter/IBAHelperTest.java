/*
 * Checks that webject field strings set instance-based attribute values on an unsaved part.
 * parseFields turns strings of the form "I.<name>='value'" into fields, and assignValues applies
 * them with a locale. A second assignment to the same attribute must replace the first value, not
 * add another.
 */
package wt.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

import wt.iba.definition.litedefinition.FloatDefView;
import wt.iba.definition.litedefinition.StringDefView;
import wt.iba.definition.service.IBADefinitionHelper;
import wt.iba.value.DefaultAttributeContainer;
import wt.iba.value.litevalue.AbstractValueView;
import wt.iba.value.litevalue.FloatValueDefaultView;
import wt.iba.value.litevalue.StringValueDefaultView;
import wt.part.WTPart;

class IBAHelperTest {

    @Test
    void webjectFieldsCreateThenUpdateTheInstanceBasedValue() throws Exception {
        StringDefView finish = (StringDefView) IBADefinitionHelper.service.createAttributeDefinition(
                new StringDefView("Surface Finish", "Surface finish", null, null));
        WTPart part = WTPart.newWTPart("0001", "Bracket");

        // The field name has underscores where the definition name "Surface Finish" has a space;
        // spaces around '=' are allowed, as the second call leaves them out.
        IBAHelper.assignValues(part, IBAHelper.parseFields(new String[] { "I.Surface_Finish = 'matte'" }), Locale.US);
        IBAHelper.assignValues(part, IBAHelper.parseFields(new String[] { "I.Surface_Finish='gloss coat'" }), Locale.US);

        AbstractValueView[] values = ((DefaultAttributeContainer) part.getAttributeContainer()).getAttributeValues(finish);
        // One value after two assignments shows the update replaced the first.
        assertEquals(1, values.length);
        assertEquals("gloss coat", ((StringValueDefaultView) values[0]).getValue());
    }

    @Test
    void updatedFloatValueKeepsItsDigits() throws Exception {
        FloatDefView length = (FloatDefView) IBADefinitionHelper.service.createAttributeDefinition(
                new FloatDefView("Shaft Length", "Shaft length", null, null));
        WTPart part = WTPart.newWTPart("0002", "Shaft");

        IBAHelper.assignValues(part, IBAHelper.parseFields(new String[] { "I.Shaft_Length='12.5'" }), Locale.US);
        IBAHelper.assignValues(part, IBAHelper.parseFields(new String[] { "I.Shaft_Length='1234.5678'" }), Locale.US);

        AbstractValueView[] values = ((DefaultAttributeContainer) part.getAttributeContainer()).getAttributeValues(length);
        // 1234.5678 has eight significant digits and must come back equal to the double written.
        assertEquals(1234.5678, ((FloatValueDefaultView) values[0]).getValue());
    }
}
