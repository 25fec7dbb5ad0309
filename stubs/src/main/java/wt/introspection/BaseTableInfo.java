// Stand-in for the platform's description of the table that holds a class: its columns, one per stored property.
package wt.introspection;

import java.util.ArrayList;
import java.util.List;

public class BaseTableInfo {

    private final ClassInfo classInfo;

    BaseTableInfo(ClassInfo classInfo) {
        this.classInfo = classInfo;
    }

    public ColumnDescriptor[] getColumnDescriptors() {
        List<ColumnDescriptor> columns = new ArrayList<>();
        for (java.beans.PropertyDescriptor p : classInfo.getPropertyDescriptors()) {
            Object limit = p.getValue("UpperLimit");
            columns.add(new ColumnDescriptor(p.getName(), p.getPropertyType(), limit == null ? 0 : (Integer) limit));
        }
        return columns.toArray(new ColumnDescriptor[0]);
    }
}
