// Stand-in for the platform's interface of objects that have an owner.
package wt.ownership;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;

/** A generated class that lists this interface gets the ownership. */
@GenAsPersistable(properties = { @GeneratedProperty(name = "ownership", type = Ownership.class) })
public interface Ownable extends wt.fc.Persistable {
}
