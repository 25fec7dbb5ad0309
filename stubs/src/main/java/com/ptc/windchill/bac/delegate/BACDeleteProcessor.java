// Stand-in for the platform's BAC delete processor: the base of the processors that find, check for conflicts and delete the objects a BAC delivery deleted on its source.
package com.ptc.windchill.bac.delegate;

import java.util.List;
import java.util.Map;

import wt.fc.EnumeratedType;
import wt.fc.WTReference;
import wt.fedInfra.FederationActionRequest;
import wt.session.SessionHelper;
import wt.util.WTException;

public abstract class BACDeleteProcessor {

    /** Deletes the objects the identity maps name. */
    public abstract void delete(FederationActionRequest request, List<Map<String, String>> identityParams) throws WTException;

    /** The conflicts deleting the objects the identity maps name would meet (the platform's conflict elements). */
    public abstract List<?> getConflictElements(FederationActionRequest request, List<Map<String, String>> identityParams) throws WTException;

    /** The object the report names for the found one. */
    protected abstract Object getActualObject(Object obj) throws WTException;

    /** The stored objects the identity maps name, keyed by an identity of each. */
    protected abstract Map<Object, WTReference> findByIdentityParams(List<Map<String, String>> identityParams) throws WTException;

    /** The object type written in the delete report. */
    public abstract String getObjType();

    /** The selector the report identities are built with. */
    public abstract String getObjSelector();

    /** The stored objects of the request the identity maps name. */
    protected Map<Object, WTReference> findObjects(FederationActionRequest request, List<Map<String, String>> identityParams) throws WTException {
        return findByIdentityParams(identityParams);
    }

    /** The status the delete report shows for an object deleted (or not) under the chosen resolution: the resolution's display text. */
    protected String getStatusMessage(EnumeratedType resolution) throws WTException {
        return resolution.getLocalizedMessage(SessionHelper.getLocale());
    }
}
