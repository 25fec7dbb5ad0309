// Stand-in for the platform's interface of an object that holds content (files and URLs); kept here, not in 001_wt, because platform stand-ins such as EPMFamilyTable extend it.
package wt.content;

import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;

import java.io.IOException;
import java.io.ObjectInput;
import java.util.Vector;

import wt.util.WTPropertyVetoException;

/**
 * An object that holds content (files and URLs). Its content state is kept only while the object is
 * in memory or sent in a stream, never in the object's own columns.
 */
@GenAsUnPersistable(properties = {
        @GeneratedProperty(name = "contentVector", type = Vector.class, columnProperties = @ColumnProperties(persistent = false)),
        @GeneratedProperty(name = "hasContents", type = boolean.class, columnProperties = @ColumnProperties(persistent = false)),
        @GeneratedProperty(name = "httpVector", type = Vector.class, columnProperties = @ColumnProperties(persistent = false)),
        @GeneratedProperty(name = "operation", type = HttpContentOperation.class, columnProperties = @ColumnProperties(persistent = false)) })
public interface ContentHolder extends wt.fc.Persistable {

    public Vector getContentVector();

    public void setContentVector(Vector contentVector) throws WTPropertyVetoException;

    public boolean isHasContents();

    public void setHasContents(boolean hasContents) throws WTPropertyVetoException;

    public Vector getHttpVector();

    public void setHttpVector(Vector httpVector) throws WTPropertyVetoException;

    public HttpContentOperation getOperation();

    public void setOperation(HttpContentOperation operation) throws WTPropertyVetoException;

    /**
     * Reads the content operation that older stream layouts of content holders carry.
     */
    public static class HttpContentOperationWrappers {

        /** The next object of the stream, as a content operation; anything else reads as none. */
        public static HttpContentOperation readObject(ObjectInput input) throws IOException, ClassNotFoundException {
            Object operation = input.readObject();
            return (operation instanceof HttpContentOperation) ? (HttpContentOperation) operation : null;
        }
    }
}
