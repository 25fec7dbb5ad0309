// Stand-in for the platform's persistent file vault host: a machine of a site that mounts vault folders.
package wt.fv;

import wt.fc.WTObject;
import wt.intersvrcom.Site;

public class FvHost extends WTObject {

    private static final long serialVersionUID = 1L;

    private String hostName;
    private FvHostType hostType = FvHostType.NODE;
    private Site site;

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public FvHostType getHostType() {
        return hostType;
    }

    public void setHostType(FvHostType hostType) {
        this.hostType = hostType;
    }

    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }
}
