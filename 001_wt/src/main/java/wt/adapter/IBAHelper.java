/*
 * Turns "key=value" field strings into a table and splits the entries into IBA entries and
 * ordinary attribute entries. IBA entries are written into a freshly refreshed attribute container
 * of the holder; the rest go to a shared AttributeHelper. Attribute paths are encoded into keys
 * starting "I." and decoded back before definitions are looked up. Two flags read from local
 * properties at class load control console tracing and decoding. Externalization writes only a
 * version number and accepts either the current number or one older number on read.
 */
package wt.adapter;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

import wt.adapter.attribute.AttributeHelper;
import wt.clients.widgets.NumericToolkit;
import wt.fc.EvolvableHelper;
import wt.iba.definition.litedefinition.AttributeDefDefaultView;
import wt.iba.definition.litedefinition.BooleanDefView;
import wt.iba.definition.litedefinition.FloatDefView;
import wt.iba.definition.litedefinition.IntegerDefView;
import wt.iba.definition.litedefinition.RatioDefView;
import wt.iba.definition.litedefinition.StringDefView;
import wt.iba.definition.litedefinition.TimestampDefView;
import wt.iba.definition.litedefinition.URLDefView;
import wt.iba.definition.litedefinition.UnitDefView;
import wt.iba.definition.service.IBADefinitionHelper;
import wt.iba.value.DefaultAttributeContainer;
import wt.iba.value.IBAHolder;
import wt.iba.value.litevalue.AbstractValueView;
import wt.iba.value.litevalue.BooleanValueDefaultView;
import wt.iba.value.litevalue.FloatValueDefaultView;
import wt.iba.value.litevalue.IntegerValueDefaultView;
import wt.iba.value.litevalue.RatioValueDefaultView;
import wt.iba.value.litevalue.StringValueDefaultView;
import wt.iba.value.litevalue.TimestampValueDefaultView;
import wt.iba.value.litevalue.URLValueDefaultView;
import wt.iba.value.litevalue.UnitValueDefaultView;
import wt.iba.value.service.IBAValueHelper;
import wt.pds.PDSObjectInput;
import wt.query.DateHelper;
import wt.units.Unit;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTProperties;
import wt.util.WTStandardDateFormat;

public class IBAHelper implements Externalizable
{
    private static final String RESOURCE = "wt.adapter.adapterResource";
    private static final String CLASSNAME = IBAHelper.class.getName();
   
    static final long serialVersionUID = 1;

    /**
     * Written by writeExternal as the only data and compared on read; OLD_FORMAT_VERSION_UID is
     * also accepted, and any other value is rejected.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;
    protected static final long OLD_FORMAT_VERSION_UID = -6156736978232962440L;
	private static boolean VERBOSE;
    
    public static final String ATTRIBUTE_PREFIX = "I.FederatedLinkAttribute.";

    /**
     * When true, which is the default, setIBAValues decodes each key with decodeAttributeName
     * before the definition lookup; when false, the key must already be a definition path.
     */
    private static boolean ENCODE_ATTRIBUTE_NAMES;

    /**
     * One instance shared by all calls; it receives the non-IBA entries from assignValues.
     */
    private static AttributeHelper attributeHelper = new AttributeHelper();

    static
    {
        try
        {
            WTProperties wtproperties = WTProperties.getLocalProperties();

            // Both flags are read once at class load, so later property changes are not seen; a
            // failure to read them makes the class fail to initialize.
            VERBOSE = wtproperties.getProperty("wt.adapter.verboseWebject", false);
            ENCODE_ATTRIBUTE_NAMES = wtproperties.getProperty("wt.adapter.encodeAttributeNames", true);
        }
        catch(Exception exception)
        {
            exception.printStackTrace(System.err);
            throw new ExceptionInInitializerError(exception);
        }
    }


    /**
     * Each element is split at its first '=' into key and value, and both are trimmed; an element
     * without '=' becomes a key with an empty value. For example, "name = 'A B'" gives key "name"
     * and value "A B". A later duplicate key overwrites an earlier one.
     */
    public static Hashtable parseFields(String[] fields)
    {
        if(VERBOSE)
            System.out.println("IBA FIELD length = " + fields.length);
        Hashtable hashtable = new Hashtable();
        for(int i = 0; i < fields.length; i++)
        {
            String keyValuePair = fields[i];
            int percent = keyValuePair.indexOf('=');

            String key = "";
            String value = "";

            if(percent == -1)
            {
                key = keyValuePair.trim();
                value = "";
            }
            else
            {
                key = keyValuePair.substring(0, percent).trim();
                value = keyValuePair.substring(percent + 1).trim();
            }

            // Only one outer pair of quotes is stripped: "''x''" becomes "'x'".
            if((value.startsWith("'")) && (value.endsWith("'")))
            {
                value = value.substring(1, value.length() - 1);
            }
            if(VERBOSE)
                System.out.println("  IBA FIELD: " + key + "=" + value);
            hashtable.put(key, value);
        }
        return hashtable;
    }

    /**
     * Same as the four-argument form with no custom properties.
     */
    public static Object assignValues(Object webjectParent, Hashtable hashtable, Locale locale) throws WTException
    {
        return assignValues(webjectParent, hashtable, locale, ((Properties) (null)));
    }


    public static Object assignValues(Object webjectParent, Hashtable parsedURLvalues, Locale locale,
            Properties customProperties) throws WTException
    {
        Hashtable attributeParameters = new Hashtable();
        Hashtable ibaParameters = new Hashtable();

        // Keys and values come from two separate enumerations of the same Hashtable and are paired
        // by position.
        Enumeration ibaFields = parsedURLvalues.keys();
        Enumeration names = parsedURLvalues.elements();


        while(ibaFields.hasMoreElements())
        {
            String currentKey = (String) ibaFields.nextElement();
            char chars[] = currentKey.toCharArray();

            String currentValue = (String) names.nextElement();
            if(VERBOSE)
            {
                System.out.println("assignValues->currentKey = " + currentKey);
                System.out.println("assignValues->currentValue = " + currentValue);
            }
            // Keys starting "I." (the form encodeAttributeName produces) or "/" (a raw path) are
            // IBA entries; all others are ordinary attributes. Characters are read by index, so
            // each key needs at least one character, and two if its first character is 'I'.
            if(chars[0] == 'I' && chars[1] == '.' || chars[0] == '/')
            {
                ibaParameters.put(currentKey, currentValue);
            }
            else
            {
                attributeParameters.put(currentKey, currentValue);
            }
        }
        // IBA values are written only for an IBAHolder with at least one IBA entry; for any other
        // object those entries are not applied. The result is whatever attributeHelper returns,
        // after IBA values have been set.
        if((webjectParent instanceof IBAHolder) && ibaParameters.size() > 0)
        {
            setIBAValues((IBAHolder) webjectParent, ibaParameters, locale);
        }

        webjectParent = attributeHelper.assignValues(webjectParent, attributeParameters, locale, customProperties);
        return webjectParent;
    }

    /**
     * For each entry, finds the definition by path and reads existing values from a refreshed
     * container. It adds a new value when none exists and updates the value when exactly one
     * exists; more than one is an error. Any exception raised inside, including the WTExceptions
     * thrown here, is printed and rethrown wrapped in a new WTException.
     */
    public static void setIBAValues(IBAHolder ibaHolder, Hashtable parameters, Locale locale) throws WTException
    {

        try
        {
            Enumeration names = parameters.keys();
            Enumeration values = parameters.elements();

            DefaultAttributeContainer ibaContainer = (DefaultAttributeContainer) ibaHolder
                    .getAttributeContainer();

            // The container refreshed for the locale, not the holder's current one, supplies the
            // existing values and receives the changes.
            DefaultAttributeContainer refreshedIBAContainer = (DefaultAttributeContainer) IBAValueHelper.service
                    .refreshAttributeContainer(ibaHolder, null, locale, null).getAttributeContainer();

            String currentName = null;
            String currentValue = null;

            while(names.hasMoreElements())
            {
                currentName = (String) names.nextElement();
                currentValue = (String) values.nextElement();
                if(VERBOSE)
                {
                    System.out.println("setIBAValues->currentKey = " + currentName);
                    System.out.println("setIBAValues->currentVal = " + currentValue);
                }

                if(ENCODE_ATTRIBUTE_NAMES)
                {
                    // For example, "I.Size.Nominal_Width" becomes "/Size/Nominal Width".
                    currentName = decodeAttributeName(currentName);
                }

                AttributeDefDefaultView IbaAttDefinition = IBADefinitionHelper.service
                        .getAttributeDefDefaultViewByPath(currentName);

                // An unknown path gives message 31 with the path appended.
                if(IbaAttDefinition == null)
                {
                    Object args1[] =
                    {
                        CLASSNAME
                    };
                    String msg1 = WTMessage.getLocalizedMessage(RESOURCE, "31", args1);
                    msg1 = msg1 + "'" + currentName + "'.";
                    throw new WTException(msg1);
                }

                AbstractValueView[] ibaValueViews = refreshedIBAContainer.getAttributeValues(IbaAttDefinition);

                // Multi-valued attributes cannot be set this way; message 28 names the path.
                if(ibaValueViews.length > 1)
                {
                    Object args1[] =
                    {
                        CLASSNAME
                    };
                    String msg1 = WTMessage.getLocalizedMessage(RESOURCE, "28", args1);
                    msg1 = msg1 + "(" + currentName + ").";
                    throw new WTException(msg1);
                }

                // No value yet: a new view is built whose type follows the definition type.
                if(ibaValueViews.length < 1)
                {
                    AbstractValueView IbaValueView = null;
                    if(IbaAttDefinition instanceof IntegerDefView)
                    {
                        // Decimal integer text only: "12" gives 12, while "1.5" fails to parse and
                        // ends in a WTException from the catch below.
                        long tempLong = (new Long(currentValue)).longValue();
                        IbaValueView = new IntegerValueDefaultView((IntegerDefView) IbaAttDefinition, tempLong);
                    }
                    else
                        if(IbaAttDefinition instanceof FloatDefView)
                        {
                            // BigDecimal parses the text before it is converted to double;
                            // precision is the significant-figure count of the text as given.
                            BigDecimal oldDec = new BigDecimal(currentValue);
                            int precision = NumericToolkit.countSigFigs(currentValue);
                            IbaValueView = new FloatValueDefaultView((FloatDefView) IbaAttDefinition, oldDec
                                    .doubleValue(), precision);
                        }
                        else
                            if(IbaAttDefinition instanceof BooleanDefView)
                            {
                                // new Boolean gives true only for "true" in any letter case; any
                                // other text, including empty, gives false.
                                IbaValueView = new BooleanValueDefaultView((BooleanDefView) IbaAttDefinition,
                                        (new Boolean(currentValue)).booleanValue());
                            }
                            else
                                if(IbaAttDefinition instanceof StringDefView)
                                {
                                    IbaValueView = new StringValueDefaultView((StringDefView) IbaAttDefinition,
                                            currentValue);
                                }
                                else
                                    if(IbaAttDefinition instanceof UnitDefView)
                                    {
                                        // Value format is "<number> <unit>", for example "25.4
                                        // mm": number 25.4, precision counted from "25.4", display
                                        // unit "mm". getValue of the Unit built from them is what
                                        // gets stored. Tokens after the second are ignored, and a
                                        // missing unit token fails.
                                        StringTokenizer st = new StringTokenizer(currentValue, " ");
                                        String num = st.nextToken();
                                        BigDecimal oldDec = new BigDecimal(num);
                                        int precision = NumericToolkit.countSigFigs(num);
                                        String displayUnit = st.nextToken();
                                        Unit unit = new Unit(oldDec.doubleValue(), 14, displayUnit);
                                        double canonicalValue = unit.getValue();
                                        IbaValueView = new UnitValueDefaultView((UnitDefView) IbaAttDefinition,
                                                canonicalValue, precision);
                                    }
                                    else
                                        if(IbaAttDefinition instanceof RatioDefView)
                                        {
                                            // Value format is "numerator:denominator"; "3:4"
                                            // stores value 0.75 with denominator 4.0, and the
                                            // numerator is not kept separately.
                                            StringTokenizer st = new StringTokenizer(currentValue, ":");
                                            Double doubleObj = new Double(st.nextToken());
                                            Double denomObj = new Double(st.nextToken());
                                            double value = (doubleObj.doubleValue() / denomObj.doubleValue());
                                            IbaValueView = new RatioValueDefaultView((RatioDefView) IbaAttDefinition,
                                                value, denomObj.doubleValue());
                                        }
                                        else
                                            if(IbaAttDefinition instanceof TimestampDefView)
                                            {
                                                // The timezone comes from wt.method.timezone,
                                                // defaulting to GMT, and is used only in the format
                                                // call below; the stored Timestamp comes from
                                                // DateHelper's parse of the text.
                                                String timezone = WTProperties.getLocalProperties().getProperty(
                                                        "wt.method.timezone", "GMT");
                                                DateHelper dateHelper = new DateHelper(currentValue);
                                                Timestamp value = new Timestamp(dateHelper.getDate().getTime());
                                                WTStandardDateFormat.format(
                                                	value, 
                                                	3, 
                                                	locale,
                                                	TimeZone.getTimeZone(timezone));
                                                IbaValueView = new TimestampValueDefaultView(
                                                        (TimestampDefView) IbaAttDefinition, value);

                                            }
                                            else
                                                if(IbaAttDefinition instanceof URLDefView)
                                                {
                                                    // The URL text is stored as given, with an empty
                                                    // second string.
                                                    IbaValueView = new URLValueDefaultView(
                                                        (URLDefView) IbaAttDefinition, currentValue, "");
                                                }
                                                else
                                                {
                                                    // Any other definition type gives message 29 with
                                                    // the path appended.
                                                    Object args1[] =
                                                    {
                                                        CLASSNAME
                                                    };
                                                    String msg1 = WTMessage.getLocalizedMessage(RESOURCE, "29", args1);
                                                    msg1 = msg1 + "'" + currentName + "'.";
                                                    throw new WTException(msg1);
                                                }
                    // The new view goes into the refreshed container, not the holder's own.
                    refreshedIBAContainer.addAttributeValue(IbaValueView);
                }
                else
                {
                    // Exactly one existing value: it is changed in place according to its view
                    // type.
                    if(ibaValueViews[0] instanceof IntegerValueDefaultView)
                    {
                        long tempLong = (new Long(currentValue)).longValue();
                        ((IntegerValueDefaultView) ibaValueViews[0]).setValue(tempLong);
                    }
                    else
                        if(ibaValueViews[0] instanceof FloatValueDefaultView)
                        {
                            // Parsed through Double, so the stored double keeps full precision
                            // as in the create branch.
                            Double tempFloat = new Double(currentValue);
                            // Same significant-figure count as the create branch, applied to the
                            // existing view.
                            int precision = NumericToolkit.countSigFigs(currentValue);
                            double tempDouble = tempFloat.doubleValue();
                            ((FloatValueDefaultView) ibaValueViews[0]).setValue(tempDouble);
                            ((FloatValueDefaultView) ibaValueViews[0]).setPrecision(precision);
                        }
                        else
                            if(ibaValueViews[0] instanceof BooleanValueDefaultView)
                            {
                                ((BooleanValueDefaultView) ibaValueViews[0]).setValue((new Boolean(currentValue))
                                        .booleanValue());
                            }
                            else
                                if(ibaValueViews[0] instanceof StringValueDefaultView)
                                {
                                    ((StringValueDefaultView) ibaValueViews[0]).setValue(currentValue);
                                }
                                else
                                    if(ibaValueViews[0] instanceof UnitValueDefaultView)
                                    {
                                        // Same "<number> <unit>" parsing as on create, but only
                                        // the value from getValue is set; the existing view's
                                        // precision is left as it was.
                                        StringTokenizer st = new StringTokenizer(currentValue, " ");
                                        Double doubleObj = new Double(st.nextToken());
                                        String displayUnit = st.nextToken();
                                        Unit unit = new Unit(doubleObj.doubleValue(), 14, displayUnit);
                                        double canonicalValue = unit.getValue();
                                        ((UnitValueDefaultView) ibaValueViews[0]).setValue(canonicalValue);
                                    }
                                    else
                                        if(ibaValueViews[0] instanceof RatioValueDefaultView)
                                        {
                                            // As on create, "3:4" sets value 0.75 and denominator
                                            // 4.0.
                                            StringTokenizer st = new StringTokenizer(currentValue, ":");
                                            Double doubleObj = new Double(st.nextToken());
                                            Double denomObj = new Double(st.nextToken());
                                            double value = (doubleObj.doubleValue() / denomObj.doubleValue());

                                            ((RatioValueDefaultView) ibaValueViews[0]).setValue(value);
                                            ((RatioValueDefaultView) ibaValueViews[0]).setDenominator(denomObj
                                                    .doubleValue());
                                        }
                                        else
                                            if(ibaValueViews[0] instanceof TimestampValueDefaultView)
                                            {

                                                String timezone = WTProperties.getLocalProperties().getProperty(
                                                        "wt.method.timezone", "GMT");
                                                DateHelper dateHelper = new DateHelper(currentValue); 
                                                Timestamp value = new Timestamp(dateHelper.getDate().getTime());
                                                WTStandardDateFormat.format(value,
                                                        3, locale,
                                                        TimeZone.getTimeZone(timezone));
                                                ((TimestampValueDefaultView) ibaValueViews[0]).setValue(value);
                                            }
                                            else
                                                if(ibaValueViews[0] instanceof URLValueDefaultView)
                                                {
                                                    ((URLValueDefaultView) ibaValueViews[0]).setValue(currentValue);
                                                }
                                                else
                                                {
                                                    Object args1[] =
                                                    {
                                                        CLASSNAME
                                                    };
                                                    String msg1 = WTMessage.getLocalizedMessage(RESOURCE, "29", args1);
                                                    msg1 = msg1 + "'" + currentName + "'.";
                                                    throw new WTException(msg1);
                                                }

                    // The view was already changed in place; this call registers the change with
                    // the refreshed container.
                    refreshedIBAContainer.updateAttributeValue(ibaValueViews[0]);
                }
            }
        }
        catch(Exception ex)
        {
            // The caught exception is passed to a new WTException, so a WTException thrown above
            // reaches callers as the cause of another.
            ex.printStackTrace();
            throw new WTException(ex);
        }
    }

    // Reverses encodeAttributeName; the leading 'I' is dropped.
    public static String decodeAttributeName(String name)
    {
        // The loop looks one character ahead and appends chars[i+1], so index 0 is never copied.
        // Every "." becomes "/", a lone "_" becomes a space and "__" becomes one "_". Example:
        // "I.Size.Nominal_Width" gives "/Size/Nominal Width", and "I.a__b" gives "/a_b". Input of
        // zero or one character gives "".
        StringBuffer buffer = new StringBuffer();
        char chars[] = name.toCharArray();
        boolean skipNext = false;
        for(int i = 0; i < chars.length - 1; i++)
        {
            // A "__" pair emits one "_" and sets skipNext, so the second underscore is not copied
            // on the next step.
            if((chars[i + 1] == '_') && (i + 2 < chars.length) && (chars[i + 2] == '_'))
            {
                buffer.append("_");
                skipNext = true;
                continue;
            }
            // The chars[i] check stops the second underscore of a pair from being read as a space;
            // skipNext then drops it below.
            if((chars[i + 1] == '_') && (i + 2 >= chars.length || chars[i + 2] != '_') && (chars[i] != '_'))
            {
                buffer.append(" ");
                continue;
            }
            // Because every "." becomes "/", the "." after the leading "I" turns into a leading
            // "/". A "." that was already in the original name also comes back as "/": "a.b"
            // encodes to "I.a.b" and decodes to "/a/b".
            if(chars[i + 1] == '.')
            {
                buffer.append("/");
                continue;
            }
            if(skipNext)
            {
                skipNext = false;
                continue;
            }
            buffer.append(chars[i + 1]);
        }
        return buffer.toString();
    }

    /**
     * Starts with "I", then adds "." unless the name begins with "/". After that, "_" is doubled,
     * a space becomes "_" and "/" becomes ".". So any non-empty name yields a key starting "I.",
     * which matches the IBA test in assignValues. Examples: "/Size/Nominal Width" gives
     * "I.Size.Nominal_Width", "Weight" gives "I.Weight", and "" gives "I".
     */
    public static String encodeAttributeName(String name)
    {
        StringBuffer buffer = new StringBuffer("I");
        int length = name.length();
        if(length > 0 && name.charAt(0) != '/')
        {
        	buffer.append('.');
        }
        for(int i = 0; i < length; i++)
        {
            char c = name.charAt(i);
            if(c == '_')
            {
                buffer.append("__");
            }
            else
                if(c == ' ')
                {
                    buffer.append("_");
                }
                else
                    if(c == '/')
                    {
                        buffer.append(".");
                    }
                    else
                    {
                        buffer.append(c);
                    }
        }

        return buffer.toString();
    }

    /**
     * Externalizable needs a public no-argument constructor for reading.
     */
    public IBAHelper() {}

    @Override
    public void writeExternal(ObjectOutput output) throws IOException
    {
        // Only the version number is written; no other state is stored.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
    {
        // The value returned by readVersion is not used here.
        readVersion(this, input, input.readLong(), false, false);
    }

    protected boolean readVersion(IBAHelper ibaHelper, ObjectInput input, long uid, boolean superclassRead,
            boolean superclassInstantiated) throws IOException, ClassNotFoundException
    {
        boolean readParent = true;
        // The current number needs nothing more. Any other number goes to readOldVersion, which
        // either accepts it or throws; when it is accepted and the stream is a PDSObjectInput, the
        // stored blob is flagged to be rewritten.
        if(uid != EXTERNALIZATION_VERSION_UID)
        {
            readParent = readOldVersion(input, uid, superclassRead, superclassInstantiated);

            if(input instanceof PDSObjectInput)
            {
                EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            }
        }
        return readParent;
    }

    private boolean readOldVersion(ObjectInput input, long uid, boolean superclassRead, boolean superclassInstantiated)
            throws IOException, ClassNotFoundException
    {
        boolean readParent = true;
        // For the old format nothing further is read, so accepting it only needs the return.
        if(uid == OLD_FORMAT_VERSION_UID)
            return readParent;

        // Any other number fails with InvalidClassException naming both the stream's number and
        // the local one.
        throw new InvalidClassException(CLASSNAME, "Local class not compatible:" + " stream classdesc externalizationVersionUID=" + uid
                + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }
}
