package wt.csm.constraint.service;

import wt.method.RemoteInterface;

/**
 * The classification constraint service; CSMConstraintHelper.service hands it out.
 */
@RemoteInterface
public interface CSMConstraintService {
}
