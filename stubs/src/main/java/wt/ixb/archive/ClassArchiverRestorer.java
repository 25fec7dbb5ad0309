// Stand-in for the platform's marker of class handlers that restore archived objects with their original identifiers.
package wt.ixb.archive;

public interface ClassArchiverRestorer {
}
