// Stand-in for the platform's HTML template, read from a resource and localized.
package wt.htmlutil;

import java.util.Locale;

import wt.util.WTException;

public class HTMLTemplate {

    private final String resourceName;
    private Locale locale = Locale.getDefault();

    public HTMLTemplate(String resourceName) throws WTException {
        this.resourceName = resourceName;
    }

    public String getResourceName() {
        return resourceName;
    }

    public Locale getLocale() {
        return locale;
    }

    /** Picks the first of the languages the template has text for (any, here) and its encoding. */
    public void init(java.util.Vector languages) throws WTException {
        if (languages != null && !languages.isEmpty()) {
            locale = (Locale) languages.get(0);
        }
    }

    /** The character encoding of the template's pages. */
    public String getEncoding() {
        return "UTF-8";
    }

    public void closeInput() {
    }
}
