// Stand-in for the platform's persistent folder of a file vault, at a site.
package wt.fv;

import wt.fc.WTObject;
import wt.intersvrcom.Site;

public abstract class FileFolder extends WTObject {

    private static final long serialVersionUID = 1L;

    private String name;
    private Site site;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }
}
