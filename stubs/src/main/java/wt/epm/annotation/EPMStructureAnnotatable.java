// Stand-in for the platform's interface of EPM structure objects that structure annotations (suppress, resume, replace) can be attached to.
package wt.epm.annotation;

import wt.fc.Persistable;

public interface EPMStructureAnnotatable extends Persistable {
}
