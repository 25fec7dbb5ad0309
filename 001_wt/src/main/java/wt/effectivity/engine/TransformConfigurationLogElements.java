package wt.effectivity.engine;

import org.dom4j.Document;
import org.dom4j.Element;

import wt.eff.CalculatedEffRecordable;

/**
 * Writes the log of an effectivity configuration's calculation as XML.
 */
public interface TransformConfigurationLogElements {

    public Document createConfigLogDocument(EffectivityConfiguration eConfig) throws Exception;

    /** A CIN (change directive) and its effectivity. */
    public Element getXMLRepresentation(CIN cin, AATLight light) throws Exception;

    /** An effectivity, its range prefixed as the client delegate gives it for calcEffRecordable. */
    public Element getXMLRepresentation(Effectivity context, CalculatedEffRecordable calcEffRecordable, AATLight light) throws Exception;
}
