// Stand-in for the platform's conflict type: the enumerated base of every kind of conflict (kept here, not in 001_wt, because platform stand-ins such as the import and delete conflict types extend it).
package wt.conflict;

import wt.fc.EnumeratedType;

public abstract class ConflictType extends EnumeratedType {

    private static final long serialVersionUID = 1L;
}
