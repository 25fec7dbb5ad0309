package wt.enterprise;

import wt.fc.collections.WTKeyedMap;
import wt.util.WTException;

/**
 * Carries attribute values of the originals forward onto their copies. Found as the
 * "wt.enterprise.CopyForwardAttributesDelegate" delegate of the copied class.
 */
public interface CopyForwardAttributesDelegate {

    /** original2CopyMap maps each original to its copy. */
    public void copyForwardIBAValues(WTKeyedMap original2CopyMap) throws WTException;
}
