// Stand-in for the platform's persistent site (the master or a replica) of a distributed installation.
package wt.intersvrcom;

import wt.fc.WTObject;

public class Site extends WTObject {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
