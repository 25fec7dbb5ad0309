package wt.effectivity.engine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import wt.change2.WTChangeDirective;
import wt.eff.CalculatedEffRecordable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.pds.StatementSpec;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;

public class DefaultTransformConfigurationLogElements implements TransformConfigurationLogElements {

    /**
     * Logger.
     */
    private static final Logger log = Logger.getLogger(DefaultTransformConfigurationLogElements.class);

    /**
     * Method to extract a log from an EffectiveConfiguration Object
     *
     * @return DOM4J Document with a LOG
     * @throws Exception
     */
    @Override
    public Document createConfigLogDocument(EffectivityConfiguration eConfig) throws Exception {
        Document log = null;

        // A null configuration gives a null document, not an empty one.
        if (eConfig == null)
            return log;

        log = DocumentHelper.createDocument();

        Element baseElement = log.addElement("ConfigurationLog");
        baseElement.addElement("CIName").addText(eConfig.getCiName());

        // log date is the current time in GMT, without milliseconds
        Element dateLog = baseElement.addElement("LogGenerationDate");
        String timeStamp = getCurrentTimeStamp();
        // The local Document named log hides the static logger, so the logger is reached through
        // this.log.
        this.log.debug("Log was created on " + timeStamp);

        dateLog.addText(timeStamp);

        return log;
    }

    /**
     * Method to get well formatted date/time string
     *
     * @return the current time formatted in GMT
     */
    private String getCurrentTimeStamp() {
        String timeStamp = null;
        // Integer division drops the milliseconds, e.g. 12345 ms becomes 12000 ms.
        Date now = new Date(System.currentTimeMillis() / 1000 * 1000);          // remove milliseconds
        // A new formatter is built on every call because SimpleDateFormat is not thread-safe. Day
        // and month names follow the default locale.
        SimpleDateFormat simpleTime = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
        // With GMT set, the zzz field prints GMT whatever the server's zone.
        simpleTime.setTimeZone(TimeZone.getTimeZone("GMT"));
        timeStamp = simpleTime.format(now);
        return timeStamp;
    }

    /**
     * Convert change directive object into DOM4J element
     *
     * @param cin   change directive object to be converted into XML format
     * @param light alias req table for the export context
     * @return DOM4J Element
     * @throws Exception
     */
    @Override
    public Element getXMLRepresentation(CIN cin, AATLight light) throws Exception {
        Element cinElement = DocumentHelper.createElement("ChangeDirective");

        // The lookup may yield null. The result is used only to choose the range prefix.
        WTChangeDirective changeDirective = getChangeDirective(cin.getName());
        cinElement.addElement("ChangeDirectiveNumber").addText(cin.getName());

        // add effectivity context
        cinElement.add(getXMLRepresentation(cin.getEffectivity(), changeDirective, light));

        return cinElement;
    }

    /**
     * Convert effectivity context into DOM4J element
     *
     * @param context           the effectivity object to be converted into XML format
     * @param calcEffRecordable changeDirective object for effectivity AI context
     * @param light             alias req table for the export context
     * @return DOM4J Element
     * @throws Exception
     */
    @Override
    public Element getXMLRepresentation(Effectivity context, CalculatedEffRecordable calcEffRecordable, AATLight light) throws Exception {
        Element contextElem = DocumentHelper.createElement("Effectivity");
        // With no delegate the prefix is empty, so the text starts with a space, e.g. " 1-3". An
        // empty effectivity has a null range, which concatenation writes as "null".
        contextElem.addElement("EffectivityRange").addText(getEffectivityRangeType(calcEffRecordable) + " " + context.getRange());
        return contextElem;
    }

    /**
     * Get the effectivity range prefix from the client effectivity delegate.
     *
     * @param calcEffRecordable context object for effectivity AI context
     * @return the prefix, or an empty string if there is no delegate
     * @throws WTException
     */
    protected String getEffectivityRangeType(CalculatedEffRecordable calcEffRecordable) throws WTException {
        String prefix = "";
        EffRangePrefixDelegate effRangePrefixDelegate = new EffectivityEngineDelegateFactory().getClientEffectivityDelegate();
        // With no client delegate the prefix stays empty.
        if (effRangePrefixDelegate != null)
            prefix = effRangePrefixDelegate.getEffectivityRangePrefix(calcEffRecordable);
        return prefix;
    }

    /**
     * Method to get Change Directive from its number
     *
     * @param number the change directive number
     * @return the change directive, or null if not exactly one was found
     * @throws WTException
     */
    protected WTChangeDirective getChangeDirective(String number) throws WTException {
        WTChangeDirective changeDirective = null;
        if (number != null) {

            QuerySpec query = new QuerySpec(WTChangeDirective.class);
            // The number is upper-cased before the exact match, so "cd1" finds "CD1".
            query.appendWhere(new SearchCondition(WTChangeDirective.class, "number",
                            "=", number.toUpperCase()), new int[]{0});

            QueryResult qr = PersistenceHelper.manager.find((StatementSpec) query);
            // Zero or several matches both return null. Only the zero case is logged, and only at
            // debug level.
            if (qr.size() == 1) {
                changeDirective = (WTChangeDirective) qr.nextElement();
            } else if (qr.size() == 0 && log.isDebugEnabled()) {
                log.debug("Could not find the Change Directive with number " + number);
            }
        }
        return changeDirective;
    }
}
