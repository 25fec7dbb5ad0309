// Stand-in for the platform's folder below a cabinet (it has a parent folder).
package wt.folder;

public interface SubFolder extends Folder {
}
