// Stand-in for the platform's type service.
package wt.type;

import wt.util.WTException;

public class TypedUtilityService {

    public String getExternalTypeIdentifier(Object object) throws WTException, java.rmi.RemoteException {
        return TypedUtility.getExternalTypeIdentifier(object);
    }
}
