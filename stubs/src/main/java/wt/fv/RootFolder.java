// Stand-in for the platform's root folder: a folder whose mounts hold the vault's subfolders, by mount type.
package wt.fv;

public class RootFolder extends FileFolder {

    private static final long serialVersionUID = 1L;
}
