/*
 * Change action service messages as a fixed key/text table; REMOVEIMPACTS_ERROR ends with a colon
 * and a newline for text appended after it.
 */
package wt.changeAction;

import java.util.ListResourceBundle;

/**
 * Messages of the change action service.
 */
public class changeActionResource extends ListResourceBundle {
	private static final Object[][] CONTENTS = {
		{ "REMOVEIMPACTS_ERROR", "The impacts cannot be removed while these change actions on the same directive are solved:\n" },
	};

	protected Object[][] getContents() {
		return CONTENTS;
	}
}
