// Stand-in for the platform's reference to a type definition: the type name and its branch key.
package wt.type;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import com.ptc.core.meta.common.TypeIdentifier;

public class TypeDefinitionReference implements Serializable, TypeIdentifier {

    private static final long serialVersionUID = 1L;

    private static final Map<String, Key> KEYS = new HashMap<>();

    private final String typename;
    private final Key key;

    /** One branch id per type name, given in the order the names are first asked for. */
    public static synchronized TypeDefinitionReference newTypeDefinitionReference(String typename) {
        Key key = KEYS.computeIfAbsent(typename, n -> new Key(KEYS.size() + 1));
        return new TypeDefinitionReference(typename, key);
    }

    private TypeDefinitionReference(String typename, Key key) {
        this.typename = typename;
        this.key = key;
    }

    public String getTypename() {
        return typename;
    }

    public Key getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TypeDefinitionReference && ((TypeDefinitionReference) o).typename.equals(typename);
    }

    @Override
    public int hashCode() {
        return typename.hashCode();
    }

    @Override
    public String toString() {
        return typename;
    }

    public static class Key implements Serializable {

        private static final long serialVersionUID = 1L;

        private final long branchId;

        Key(long branchId) {
            this.branchId = branchId;
        }

        public long getBranchId() {
            return branchId;
        }

        /** The id of the type definition's iteration; the stand-in keeps one iteration per type. */
        public long getId() {
            return branchId;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key && ((Key) o).branchId == branchId;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(branchId);
        }
    }
}
