// Stand-in for the platform's persistent history of a content replication.
package wt.fv.master;

import wt.fc.WTObject;

public class ContReplHistory extends WTObject {

    private static final long serialVersionUID = 1L;
}
