/*
 * Failure type for classification navigation, built either from a plain message or from a resource
 * bundle key with its arguments.
 */
package wt.csm.navigation;

import wt.util.WTException;

/**
 * Any failure specific to classification navigation.
 */
public class CSMClassificationNavigationException extends WTException {

	static final long serialVersionUID = 1;

	public CSMClassificationNavigationException(String message) {
		super(message);
	}

	public CSMClassificationNavigationException(String resource, String key, Object[] args) {
		super(resource, key, args);
	}
}
