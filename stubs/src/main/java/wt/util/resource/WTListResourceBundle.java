// Stand-in for the platform's resource bundle whose entries are String constants annotated with @RBEntry (key = constant value, text = annotation).
package wt.util.resource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.ListResourceBundle;

public abstract class WTListResourceBundle extends ListResourceBundle {

    protected Object[][] getContents() {
        List<Object[]> entries = new ArrayList<>();
        for (Field f : getClass().getFields()) {
            RBEntry entry = f.getAnnotation(RBEntry.class);
            if (entry != null && Modifier.isStatic(f.getModifiers())) {
                try {
                    entries.add(new Object[] { f.get(null), entry.value() });
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return entries.toArray(new Object[0][]);
    }
}
