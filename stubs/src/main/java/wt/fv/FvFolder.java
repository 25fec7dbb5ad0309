// Stand-in for the platform's folder of a master site's vault.
package wt.fv;

public class FvFolder extends FileFolder {

    private static final long serialVersionUID = 1L;
}
