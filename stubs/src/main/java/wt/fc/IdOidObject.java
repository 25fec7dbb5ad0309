// Stand-in for the platform's pair of an id and an object identifier passed to database procedures.
package wt.fc;

import java.io.Serializable;

import wt.util.WTPropertyVetoException;

public class IdOidObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private ObjectIdentifier oid;

    public static IdOidObject newIdOidObject(long id, ObjectIdentifier oid) throws WTPropertyVetoException {
        IdOidObject o = new IdOidObject();
        o.id = id;
        o.oid = oid;
        return o;
    }

    public long getId() {
        return id;
    }

    public ObjectIdentifier getOid() {
        return oid;
    }
}
