package wt.admin;

import java.util.Locale;

import wt.util.CollationKeyFactory;

public final class ClassnameCollationKeyFactory extends CollationKeyFactory {
    /**
     * Constructor - Calls super class constructor.
     */
    public ClassnameCollationKeyFactory() {
        super();
    }

    /**
     * Constructor - Calls super class constructor with specific locale.
     * 
     * @param lookup
     *            Locale for which the CollationKeys were created.
     */
    public ClassnameCollationKeyFactory(Locale lookup) {
        super(lookup);
    }

    /**
     * Since we are dealing with classes, we need to use the classname without the package.
     * 
     * @param obj
     *            The object to use for the comparison CollationKey.
     * 
     * @return String The portion of the class name COLLATION_KEY (excluding the package).
     */
    public String getCollationString(Object obj) {

        // Return a default value for any null value.
        String key = "";

        // Use the string value of the Object to generate a Locale specific
        // CollationKey.
        try {
            String classname = (String) obj;
            if (classname != null) {
                // The substring skips the dot: "wt.admin.Foo" gives "Foo". A name without a dot
                // gives the whole string. A null
                // keeps the empty default.
                key = classname.substring(classname.lastIndexOf('.') + 1);
            }
        } catch (Exception ex) {
            // Let the collation key generation handle the exception.
            key = (String) obj;
        }
        return key;
    }
}
