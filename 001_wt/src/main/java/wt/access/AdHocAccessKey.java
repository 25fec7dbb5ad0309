package wt.access;

import com.ptc.windchill.annotations.metadata.GenAsEnumeratedType;

/**
 * The key under which an ad hoc access control entry is added, so that each adding feature
 * removes only its own entries; the values come from AdHocAccessKeyRB.
 */
@GenAsEnumeratedType
public class AdHocAccessKey extends _AdHocAccessKey {
    static final long serialVersionUID = 1L;
}
