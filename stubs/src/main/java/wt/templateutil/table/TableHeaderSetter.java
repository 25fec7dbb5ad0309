// Stand-in for the platform's interface of table models whose column headers can be taken from a resource bundle.
package wt.templateutil.table;

public interface TableHeaderSetter {

    /** The header of the column (named by its attribute) is the message of the key in the resource. */
    void setHeaderFromResource(String resource, String key, String column);
}
