// Stand-in for the platform's status a navigation filter gives an object: kept, kept but not traversed, filtered but traversed, filtered.
package wt.filter;

public enum FilteredStatus {
    NOT_FILTERED, NOT_FILTERED_NO_TRAVERSE, FILTERED_RETAIN_TRAVERSE, FILTERED
}
