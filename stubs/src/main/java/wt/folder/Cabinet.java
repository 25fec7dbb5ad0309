// Stand-in for the platform's cabinet, the top folder of a folder tree.
package wt.folder;

public interface Cabinet extends Folder {

    String getName();

    wt.inf.container.WTContainerRef getContainerReference();
}
