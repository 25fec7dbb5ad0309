/*
 * Object-mappable type-info holder for change issue resources, serialized with basic
 * externalization. The factory constructs an instance and calls initialize, which is empty, so a
 * factory-made instance ends in the same state as a plainly constructed one.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsObjectMappable;
import com.ptc.windchill.annotations.metadata.Serialization;

import wt.util.WTException;

@GenAsObjectMappable(serializable = Serialization.EXTERNALIZABLE_BASIC)

public class ChangeIssueResourceTypeInfo
    extends _ChangeIssueResourceTypeInfo
{
    static final long serialVersionUID = 1L;

    /**
    * Creates and initializes a new instance
    */
    public static ChangeIssueResourceTypeInfo newChangeIssueResourceTypeInfo() throws WTException
    {
        ChangeIssueResourceTypeInfo instance = new ChangeIssueResourceTypeInfo();
        instance.initialize();
        return instance;
    }


    protected void initialize() throws WTException
    {
    }

}
