package wt.epm.util;

import wt.util.WTException;

/**
 * Thrown when build rules would meet effectivity: a build target is effectivity managed, or an
 * effectivity is set on a build target. The arguments name the documents concerned.
 */
public class EPMEffectivityBuildRuleConflictException extends WTException {
    static final long serialVersionUID = 1;

    public EPMEffectivityBuildRuleConflictException(String resource, String key, Object[] args) {
        super(resource, key, args);
    }
}
