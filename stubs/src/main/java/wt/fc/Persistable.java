// Stand-in for the platform's interface of an object kept in the persistent store.
package wt.fc;

import wt.util.WTException;

public interface Persistable extends ObjectMappable {

    PersistInfo getPersistInfo();

    void setPersistInfo(PersistInfo persistInfo);

    String getIdentity();

    String getType();

    void checkAttributes() throws InvalidAttributeException;
}
