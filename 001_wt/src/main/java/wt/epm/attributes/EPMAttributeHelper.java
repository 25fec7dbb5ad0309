package wt.epm.attributes;

/**
 * Helpers on the attributes of CAD documents.
 */
public class EPMAttributeHelper {

	/** The data type of an attribute, from the class of its value view or definition view. */
	public static DefDataType getDefDataType(String viewClassName) {
		String simple = viewClassName.substring(viewClassName.lastIndexOf('.') + 1);
		for (String suffix : new String[] { "ValueDefaultView", "DefView", "DefaultView" }) {
			if (simple.endsWith(suffix)) {
				return new DefDataType(simple.substring(0, simple.length() - suffix.length()));
			}
		}
		return new DefDataType(simple);
	}

	/** An attribute data type such as String, Integer or Float. */
	public static class DefDataType {

		private final String display;

		DefDataType(String display) {
			this.display = display;
		}

		public String getDisplay() {
			return display;
		}

		public String toString() {
			return display;
		}
	}
}
