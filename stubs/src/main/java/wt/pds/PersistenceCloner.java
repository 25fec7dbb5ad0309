// Stand-in for the platform's deep copier of persistent objects (by serialization).
package wt.pds;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import wt.util.WTException;

public class PersistenceCloner {

    private final Serializable original;

    public PersistenceCloner(Object original) {
        this.original = (Serializable) original;
    }

    public Object getClone() throws WTException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(original);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new WTException(e);
        }
    }
}
