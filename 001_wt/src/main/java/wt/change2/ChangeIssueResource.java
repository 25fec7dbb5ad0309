/*
 * Models a change issue as a remote resource iteration whose required master is a
 * ChangeIssueResourceMaster. newChangeIssueResource constructs an instance and runs initialize.
 * initialize first runs the inherited setup and then creates a fresh master and attaches it, so
 * each instance made through the factory starts with its own master.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.ForeignKeyRole;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedForeignKey;
import com.ptc.windchill.annotations.metadata.MyRole;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;

import wt.util.WTException;

@SuppressWarnings("serial")
@GenAsPersistable(
 		extendable = false,
 		superClass = ChangeItemResource.class,
 		interfaces = {ChangeIssueIfc.class,
 					  FlexibleChangeIssue.class,
 					  ChangeIssueResourceTypeInterface.class
					  },
 		foreignKeys = {
 				@GeneratedForeignKey(
 						name = "ChangeIssueResourceMasterIteration",
 						foreignKeyRole = @ForeignKeyRole(name = "master", cascade = false,
 								type = ChangeIssueResourceMaster.class,
 								constraints = @PropertyConstraints(required=true)
 								),
 						myRole = @MyRole(name= "iteration", cascade = false)
 				)
 		}  
)

public class ChangeIssueResource
    extends _ChangeIssueResource
{
    static final long serialVersionUID = 1L;

    /**
    * Creates and initializes a new instance
    */
    public static ChangeIssueResource newChangeIssueResource() throws WTException
    {
        ChangeIssueResource instance = new ChangeIssueResource();
        instance.initialize();
        return instance;
    }


    protected void initialize() throws WTException
    {
        super.initialize();

        // Create the master and assign it to self.
        ChangeIssueResourceMaster m = ChangeIssueResourceMaster.newChangeIssueResourceMaster();
        try {
            // setMaster can veto with WTPropertyVetoException, which is wrapped so initialize only
            // declares WTException.
            setMaster(m);
        } catch (wt.util.WTPropertyVetoException e) { throw new WTException(e); }
    }
}
