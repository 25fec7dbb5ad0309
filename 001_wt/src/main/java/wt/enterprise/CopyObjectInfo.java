/*
 * Holds one original and its copy. The original is fixed when the object is built, while setCopy
 * can replace the copy afterwards.
 */
package wt.enterprise;

import java.io.Serializable;

import wt.fc.Persistable;

/**
 * One original and its copy in a copy or save-as.
 */
public class CopyObjectInfo implements Serializable {

    static final long serialVersionUID = 1;

    private Persistable original;
    private Persistable copy;

    public CopyObjectInfo(Persistable original, Persistable copy) {
        this.original = original;
        this.copy = copy;
    }

    public Persistable getOriginal() {
        return original;
    }

    public Persistable getCopy() {
        return copy;
    }

    public void setCopy(Persistable copy) throws wt.util.WTPropertyVetoException {
        this.copy = copy;
    }
}
