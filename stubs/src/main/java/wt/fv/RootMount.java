// Stand-in for the platform's mount of a root folder, with the mount type (storage kind) of its content.
package wt.fv;

public class RootMount extends FvMount {

    private static final long serialVersionUID = 1L;

    private String mountType;

    public String getMountType() {
        return mountType;
    }

    public void setMountType(String mountType) {
        this.mountType = mountType;
    }
}
