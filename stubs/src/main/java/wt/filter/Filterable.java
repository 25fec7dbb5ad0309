// Stand-in for the platform's mark of an object that navigation filters may filter out.
package wt.filter;

public interface Filterable {
}
