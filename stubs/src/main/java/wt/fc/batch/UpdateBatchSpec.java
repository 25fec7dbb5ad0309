// Stand-in for the platform's statement setting attributes of the stored objects of a class that a where clause selects.
package wt.fc.batch;

import java.lang.reflect.Field;
import java.util.List;

import wt.fc.Persistable;
import wt.pom.PersistentObjectManager;
import wt.query.ClassTableExpression;
import wt.query.Values;
import wt.query.WhereExpression;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class UpdateBatchSpec extends BatchSpec {

    private UpdateColumnExpression[] columns = new UpdateColumnExpression[0];

    public UpdateBatchSpec() {
    }

    public UpdateBatchSpec(ClassTableExpression target, WhereExpression where, UpdateColumnExpression[] columns) throws WTPropertyVetoException {
        super(target, where);
        this.columns = columns;
    }

    public void setUpdateColumns(UpdateColumnExpression[] columns) throws WTException {
        this.columns = columns;
    }

    /** Sets each attribute (the last name of its path) through its setter or field on every selected object. */
    public int execute() throws WTException {
        // This stub loads every matching object, sets its Java field and updates it one by one,
        // whereas the platform runs a batch update as a single SQL statement on the table without
        // reading the objects.
        List<Persistable> found = matching();
        for (Persistable p : found) {
            for (UpdateColumnExpression c : columns) {
                Object value = c.value.valueOf(new Object[] { p }, 0);
                String path = c.attribute.getColumnName();
                int dot = path.lastIndexOf('.');
                Object target = dot < 0 ? p : Values.attribute(p, path.substring(0, dot));
                set(target, path.substring(dot + 1), value);
            }
            PersistentObjectManager.getPom().update(p);
        }
        return found.size();
    }

    private static void set(Object target, String name, Object value) throws WTException {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                if (value instanceof Number && f.getType() != value.getClass()) {
                    Number n = (Number) value;
                    value = f.getType() == long.class || f.getType() == Long.class ? (Object) n.longValue()
                            : f.getType() == int.class || f.getType() == Integer.class ? (Object) n.intValue() : value;
                }
                f.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // look further up
            } catch (IllegalAccessException | IllegalArgumentException e) {
                throw new WTException(e);
            }
        }
        throw new WTException("No attribute " + name + " on " + target.getClass().getName());
    }
}
