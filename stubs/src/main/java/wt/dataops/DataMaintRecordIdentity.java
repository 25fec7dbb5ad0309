// Stand-in for the platform's identity of a data maintenance record.
package wt.dataops;

import wt.fc.IdentificationObject;
import wt.util.WTException;

public abstract class DataMaintRecordIdentity extends IdentificationObject {

    private static final long serialVersionUID = 1L;

    protected void initialize(DataMaintRecord record) throws WTException {
    }
}
