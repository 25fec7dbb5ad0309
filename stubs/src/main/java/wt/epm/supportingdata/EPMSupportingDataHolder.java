// Stand-in for the platform's interface of objects that CAD supporting data can be attached to.
package wt.epm.supportingdata;

import wt.fc.Persistable;

public interface EPMSupportingDataHolder extends Persistable {
}
