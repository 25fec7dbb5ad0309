// Stand-in for the platform's database description of a class.
package wt.introspection;

public class DatabaseInfo {

    private final BaseTableInfo baseTableInfo;

    DatabaseInfo(BaseTableInfo baseTableInfo) {
        this.baseTableInfo = baseTableInfo;
    }

    public BaseTableInfo getBaseTableInfo() {
        return baseTableInfo;
    }
}
