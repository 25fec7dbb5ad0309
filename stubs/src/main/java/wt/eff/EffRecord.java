// Stand-in for the platform's record of an effectivity statement: a range of a kind, for a target, in an effectivity context.
package wt.eff;

import wt.eff.format.EffType;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.util.WTPropertyVetoException;

public interface EffRecord extends Persistable {

    EffType getEffType();

    String getRange();

    void setRange(String range) throws WTPropertyVetoException;

    ObjectReference getTargetReference();

    void setTargetReference(ObjectReference target) throws WTPropertyVetoException;

    ObjectReference getEffContextReference();

    void setEffContextReference(ObjectReference context) throws WTPropertyVetoException;
}
