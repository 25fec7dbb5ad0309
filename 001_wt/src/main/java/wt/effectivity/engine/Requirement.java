package wt.effectivity.engine;

import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.Serialization;

import java.util.Vector;

import wt.util.Evolvable;

/**
 * A requirement of a configuration item: the effectivity (MSNs) for which one stack of CINs
 * (cinStack) is valid together; masterCin is the CIN whose calculation created it.
 */
@GenAsUnPersistable(
        interfaces = Evolvable.class,
        serializable = Serialization.EVOLVABLE,
        properties = {
                @GeneratedProperty(name = "name", type = String.class),
                @GeneratedProperty(name = "effectivity", type = wt.effectivity.engine.Effectivity.class),
                @GeneratedProperty(name = "cinStack", type = Vector.class),
                @GeneratedProperty(name = "masterCin", type = wt.effectivity.engine.CIN.class)
        })
public class Requirement extends _Requirement {

    static final long serialVersionUID = 1;

    /** For serialization only. */
    public Requirement() {
    }

    public Requirement(String name, Effectivity effectivity) {
        this.name = name;
        this.effectivity = effectivity;
        this.cinStack = new Vector();
    }

    /** A requirement valid for the range effStr (such as "3" or "1-4") of the CINs in cinStack. */
    public Requirement(String name, String effStr, Vector cinStack) {
        this.name = name;
        this.effectivity = new Effectivity(effStr);
        this.cinStack = cinStack;
    }

    @Override
    public final String toString() {
        return "Requirement name = " + name + " effectivity = " + effectivity + " cinStack = " + cinStack;
    }
}
