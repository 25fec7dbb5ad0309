/*
 * Holds the identity of the object that a copy produced and renders it as one localized line.
 */
package wt.audit.eventinfo;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;

import wt.util.WTException;

/**
 * Records the identity of the object made by a copy.
 */
@GenAsPersistable(superClass = AbstractEventInfo.class, properties = {
        @GeneratedProperty(name = "newObjectIdentity", type = String.class, javaDoc = "Identity of the new copy.",
                constraints = @PropertyConstraints(upperLimit = 4000)) })
public class CopyEventInfo extends _CopyEventInfo {
    static final long serialVersionUID = 1L;

    // Runs initialize on the new instance before handing it out.
    public static CopyEventInfo newCopyEventInfo() throws WTException {
        CopyEventInfo instance = new CopyEventInfo();
        instance.initialize();
        return instance;
    }

    public String getDisplay() {
        // Returns empty text when no identity is stored; otherwise the NEW_OBJECT message with the
        // identity as its one argument.
        return getNewObjectIdentity() == null ? "" : displayLine(eventinfoResource.NEW_OBJECT, getNewObjectIdentity());
    }
}
