// Stand-in for the platform's interface of an object whose identity (name, number) is kept in an identification object.
package wt.fc;

import wt.util.WTException;

public interface Identified extends Persistable {

    IdentificationObject getIdentificationObject() throws WTException;
}
