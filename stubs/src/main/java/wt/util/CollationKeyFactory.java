// Stand-in for the platform's factory of locale collation keys for sorting objects by a string.
package wt.util;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Locale;

public abstract class CollationKeyFactory {

    private final Collator collator;

    protected CollationKeyFactory() {
        this(Locale.getDefault());
    }

    protected CollationKeyFactory(Locale locale) {
        collator = Collator.getInstance(locale);
    }

    /** The string the object sorts by. */
    public abstract String getCollationString(Object obj);

    public CollationKey getCollationKey(Object obj) {
        return collator.getCollationKey(getCollationString(obj));
    }
}
