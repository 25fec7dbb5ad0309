/*
 * Mastered counterpart of AccessControlSurrogate, which refers to it through the required master
 * foreign key; it uses basic externalization, its identity is always null, and attribute checks
 * accept anything.
 */
package wt.access;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.Serialization;

import wt.fc.InvalidAttributeException;
import wt.util.WTException;
import wt.vc.Mastered;

@GenAsPersistable(interfaces={Mastered.class}, serializable=Serialization.EXTERNALIZABLE_BASIC)
public class AccessControlSurrogateMaster extends _AccessControlSurrogateMaster  {
	 static final long serialVersionUID = 1L;

    // Creates an instance and runs the initialize hook, which subclasses can override.
    public static AccessControlSurrogateMaster newAccessControlSurrogateMaster() throws WTException {
        AccessControlSurrogateMaster aaccesscontrolsurrogatemaster = new AccessControlSurrogateMaster();
        aaccesscontrolsurrogatemaster.initialize();
        return aaccesscontrolsurrogatemaster;
    }

    protected void initialize() throws WTException {
    }


    @Override
    public String getIdentity() {
        return null;
    }
    
    public void checkAttributes() throws InvalidAttributeException {
    }
}
