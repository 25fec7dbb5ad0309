package wt.admin.cache;

import java.io.Serializable;

/**
 * A domain change sent to the caches: method 1 add, 2 delete, 3 modify, 4 move; args hold the
 * domain and, for a move, the old and new parent references.
 */
final class UpdateMessage implements Serializable {
    static final long serialVersionUID = 1L;

    private final int method;
    private final Object[] args;

    UpdateMessage(int method, Object[] args) {
        this.method = method;
        this.args = args;
    }

    int getMethod() {
        return method;
    }

    Object[] getArgs() {
        return args;
    }
}
