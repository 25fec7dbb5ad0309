/*
 * Maps message keys to English message patterns for the change services.
 */
package wt.change2;

import java.util.ListResourceBundle;

/**
 * Messages of the change services.
 */
public class change2Resource extends ListResourceBundle {
	/**
	 * Placeholders are filled by index, so for key 23 the type is argument 0 even though it
	 * appears second in the text.
	 */
	private static final Object[][] CONTENTS = {
		{ "0", "The config spec applies only to objects of type {0}." },
		{ "23", "Argument {1} of type {0} passed to {2} must not be null." },
		{ "61", "A variance must have a variance owner." },
		{ "DUPLICATE_LINK_ROLE_OBJECTS", "A change link cannot join {0} to itself." },
		{ "NON_FLEXIBLE_ROLE_OBJECT", "The {0} of a flexible change link must be flexible: {1}." },
		{ "ROLE_TYPE_ERROR", "The {0} of the link must be of type {1}." },
	};

	protected Object[][] getContents() {
		return CONTENTS;
	}
}
