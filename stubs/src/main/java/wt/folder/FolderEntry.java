// Stand-in for the platform's interface of an object that a folder holds.
package wt.folder;

public interface FolderEntry extends CabinetBased {
}
