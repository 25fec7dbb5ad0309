package wt.build;

import wt.util.WTException;

/**
 * Thrown when none of the requested objects has a build rule left to build; carries the messages
 * saying why each object was left out.
 */
public class NoRulesToBuildException extends WTException {

	private static final long serialVersionUID = 1L;

	public NoRulesToBuildException(Object[] messages) {
		super("wt.build.buildResource", "NO_RULES_TO_BUILD", messages);
	}
}
