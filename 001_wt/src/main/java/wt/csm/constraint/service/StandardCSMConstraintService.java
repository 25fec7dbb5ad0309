/*
 * Standard manager behind the classification constraint service interface, which declares no
 * operations.
 */
package wt.csm.constraint.service;

import wt.services.StandardManager;

/**
 * Standard implementation of the CSMConstraintService.
 */
public class StandardCSMConstraintService extends StandardManager implements CSMConstraintService {

    static final long serialVersionUID = 1;
}
