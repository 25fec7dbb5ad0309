/*
 * Master record for change issue resources, created through newChangeIssueResourceMaster, which
 * constructs the object and runs initialize; initialize adds nothing beyond the inherited
 * ChangeItemResourceMaster setup.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;

import wt.util.WTException;

@SuppressWarnings("serial")
@GenAsPersistable(superClass = ChangeItemResourceMaster.class)

public class ChangeIssueResourceMaster extends _ChangeIssueResourceMaster
{
    static final long serialVersionUID = 1L;

    /**
    * Creates and initializes a new instance
    */
    public static ChangeIssueResourceMaster newChangeIssueResourceMaster() throws WTException
    {
        ChangeIssueResourceMaster instance = new ChangeIssueResourceMaster();
        instance.initialize();
        return instance;
    }


    protected void initialize() throws WTException
    {
        super.initialize();
    }
}
