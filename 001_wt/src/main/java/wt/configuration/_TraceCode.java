package wt.configuration;

import java.util.Hashtable;

import wt.fc.EnumeratedType;

/**
  * The TraceCode abstraction represents the ways in which a trace may be
  * generated
 **/
public abstract class _TraceCode extends EnumeratedType {
    static final long serialVersionUID = 1;
    static final String RESOURCE = "wt.configuration.configurationResource";
    /**
     * Constructing a TraceCode here requires TraceCode to be instantiable while this class is
     * still initializing.
     */
    static final String CLASSNAME = new TraceCode().getClass().getName();
    final static String CLASS_RESOURCE = "wt.configuration.TraceCodeRB";
    static Hashtable localeSets = new Hashtable();
    private static volatile EnumeratedType[] valueSet;

    static
    EnumeratedType[] _valueSet()
    {
        // Double-checked locking. It depends on valueSet being volatile so that other threads
        // never see a partly built array.
        if (valueSet == null)
            synchronized (_TraceCode.class) {
            try {
                if (valueSet == null)
                    valueSet = initializeLocaleSet (null);
            }
            catch (Throwable t) {
                // valueSet stays null after a failure, so the next call tries to initialize again.
                throw new ExceptionInInitializerError(t);
            }
        }
        return valueSet;
    }

  /**
   * Instantiate a new TraceCode
   * @param _i int
   * @return wt.configuration.TraceCode
   * @exception java.lang.IllegalAccessException
   **/
    public static TraceCode newTraceCode( int _i )
                 throws java.lang.IllegalAccessException {
        // The int argument is passed only to validateFriendship and is not kept in the returned
        // instance.
        validateFriendship( _i );
        return new TraceCode();
    }

  /**
   * Convert a String to a TraceCode
   * @param _s java.lang.String
   * @return wt.configuration.TraceCode
   * @exception wt.util.WTInvalidParameterException
   **/
    public static TraceCode toTraceCode( String _s )
                 throws wt.util.WTInvalidParameterException {
        return (TraceCode) toEnumeratedType( _s, _valueSet() );
    }

  /**
   * Returns the default value for a TraceCode
   * @return wt.configuration.TraceCode
   **/
    public static TraceCode getTraceCodeDefault() {
        return (TraceCode) defaultEnumeratedType( _valueSet() );
    }

  /**
   * Returns the set of valid TraceCode values
   * @return wt.configuration.TraceCode[]
   **/
    public static TraceCode[] getTraceCodeSet() {
        TraceCode array[] = new TraceCode[_valueSet().length];
        // valueSet is non-null here because _valueSet() has just run. Callers get a copy, so they
        // cannot change the shared array.
        System.arraycopy(valueSet, 0, array, 0, valueSet.length);
        return array;
    }

   /**
   * Return the set of possible values.
   **/
    public EnumeratedType[] getValueSet()
    {
        return getTraceCodeSet();
    }

    /**
     * @return value set through _valueSet()
     */
     protected EnumeratedType[] valueSet()
    {
        return _valueSet();
    }

    /**
     * locale-based variant.
     */
    protected EnumeratedType[] getLocaleSet (java.util.Locale locale)
    {
        EnumeratedType[] theSet = null;

        // The per-locale cache is created on first use, keyed by Locale.
        if (localeSets == null)
            localeSets = new Hashtable();
        else
            theSet = (EnumeratedType[]) localeSets.get (locale);

        if (theSet == null) {
            try {
                theSet = initializeLocaleSet (locale);
            }
            catch (Throwable t) {
                throw new ExceptionInInitializerError(t);
            }
            localeSets.put (locale, theSet);
        }
        return theSet;
    }

    static EnumeratedType[] initializeLocaleSet (java.util.Locale locale)
        throws Throwable
    {
        // Found by reflection, so renaming newTraceCode or changing its int parameter fails only
        // at run time. In _valueSet that failure surfaces as ExceptionInInitializerError.
        java.lang.reflect.Method protoCons = TraceCode.class.getMethod(
            "newTraceCode", Integer.TYPE);
        return instantiateSet (protoCons, CLASS_RESOURCE, locale);
    }
}
