// Stand-in for the platform's interface of a statement the persistence layer runs (a query).
package wt.pds;

public interface StatementSpec {
}
