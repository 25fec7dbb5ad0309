/*
 * Declares an empty, externalizable type-info object that WTChangeIssue restores into
 * typeInfoWTChangeIssue, built by a factory that constructs it and then calls an initialize hook.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsObjectMappable;
import com.ptc.windchill.annotations.metadata.Serialization;

import wt.util.WTException;

@GenAsObjectMappable(
    serializable = Serialization.EXTERNALIZABLE_BASIC,
    properties = {
    }
)
public class WTChangeIssueTypeInfo extends _WTChangeIssueTypeInfo {
    static final long serialVersionUID = 1;
    public static final int STRING_COLUMN_SIZE = 500;

    public static WTChangeIssueTypeInfo newWTChangeIssueTypeInfo() throws WTException {
        WTChangeIssueTypeInfo obj = new WTChangeIssueTypeInfo();
        obj.initialize();
        return obj;
    }

    // The hook is empty here, so new instances carry only constructor state.
    protected void initialize() throws WTException {
    }

}
