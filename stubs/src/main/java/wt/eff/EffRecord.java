// Stand-in for the platform's record of an effectivity statement: a range of a kind, for a target, in an effectivity context.
package wt.eff;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.util.WTPropertyVetoException;

@GenAsPersistable(properties = { @GeneratedProperty(name = "range", type = String.class),
        @GeneratedProperty(name = "targetReference", type = ObjectReference.class),
        @GeneratedProperty(name = "effContextReference", type = ObjectReference.class) })
public interface EffRecord extends Persistable {

    String getRange();

    void setRange(String range) throws WTPropertyVetoException;

    ObjectReference getTargetReference();

    void setTargetReference(ObjectReference target) throws WTPropertyVetoException;

    ObjectReference getEffContextReference();

    void setEffContextReference(ObjectReference context) throws WTPropertyVetoException;
}
