// Stand-in for the platform's interface of objects on which the effectivity calculated for a change is recorded.
package wt.eff;

import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;

import java.util.Vector;

import wt.util.WTPropertyVetoException;

@GenAsUnPersistable(properties = { @GeneratedProperty(name = "effVector", type = Vector.class) })
public interface CalculatedEffRecordable {

    Vector getEffVector();

    void setEffVector(Vector effVector) throws WTPropertyVetoException;
}
