// Stand-in for the platform's attribute handler of an object's soft attribute values; the stand-in's attribute containers hold no values, so it writes and reads none.
package wt.ixb.handlers.forattributes;

import wt.ixb.publicforhandlers.AttributeExporterImporterTemplate;

public class ExpImpForIBAAttr extends AttributeExporterImporterTemplate {
}
