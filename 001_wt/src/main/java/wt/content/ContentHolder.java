package wt.content;

import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;

import java.util.Vector;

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
}
