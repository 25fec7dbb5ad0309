// Stand-in for the platform's mapping of HTML template names to template resources.
package wt.htmlutil;

public class TemplateName {

    /** The resource of an object properties template: "templates/" + name. */
    public static String getObjectProperties(String name) {
        return "templates/" + name;
    }

    /** The resource of a platform page template: "templates/" + name. */
    public static String getWindchill(String name) {
        return "templates/" + name;
    }
}
