// Stand-in for the platform's helper over the vectors of inner objects a lite object holds.
package wt.lite;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class InnerObjectFactory {

    /** Every state but deleted (2). */
    public static final int ALL_BUT_DELETED = 9999;

    /** Whether the vector holds an object with the same non-zero key, or the same persisted object. */
    public static boolean elementExists(InnerObjectState object, Vector objects) {
        for (Object o : objects) {
            InnerObjectState other = (InnerObjectState) o;
            if (object.getKey() != 0 && object.getKey() == other.getKey()
                    || object instanceof AbstractLiteObject && ((AbstractLiteObject) object).isPersistedObjectEqual((AbstractLiteObject) other)) {
                return true;
            }
        }
        return false;
    }

    /** The objects in that state (ALL_BUT_DELETED for every live one), in vector order. */
    public static InnerObjectState[] getInnerObjectsByState(int state, Vector objects) {
        List<InnerObjectState> found = new ArrayList<>();
        for (Object o : objects) {
            InnerObjectState object = (InnerObjectState) o;
            if (state == ALL_BUT_DELETED ? object.getState() != 2 : object.getState() == state) {
                found.add(object);
            }
        }
        return found.toArray(new InnerObjectState[0]);
    }
}
