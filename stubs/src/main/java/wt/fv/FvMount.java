// Stand-in for the platform's persistent mount: the path at which a host reaches a vault folder.
package wt.fv;

import wt.fc.WTObject;

public class FvMount extends WTObject {

    private static final long serialVersionUID = 1L;

    private FileFolder folder;
    private FvHost host;
    private String path;

    public FileFolder getFolder() {
        return folder;
    }

    public void setFolder(FileFolder folder) {
        this.folder = folder;
    }

    public FvHost getHost() {
        return host;
    }

    public void setHost(FvHost host) {
        this.host = host;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
