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

	/**
	 * The attribute delegate for the holder and authoring application: every application shares the
	 * default one, which maps an uploaded value to a value view of the definition's kind.
	 */
	public static EPMAttributeDelegate getAttributeDelegate(wt.iba.value.IBAHolder holder, wt.epm.EPMAuthoringAppType app)
			throws wt.util.WTException {
		return DEFAULT_DELEGATE;
	}

	private static final EPMAttributeDelegate DEFAULT_DELEGATE = new EPMAttributeDelegate() {
		public wt.iba.value.litevalue.AbstractValueView convertToIBAValue(wt.iba.value.IBAHolder holder, wt.epm.ndi.EPMNDAttribute attribute,
				wt.iba.definition.litedefinition.AttributeDefDefaultView definition) throws wt.util.WTException {
			String kind = definition.getClass().getSimpleName().replace("DefView", "ValueDefaultView");
			try {
				wt.iba.value.litevalue.AbstractValueView view = (wt.iba.value.litevalue.AbstractValueView) Class
						.forName("wt.iba.value.litevalue." + kind).getConstructor().newInstance();
				view.setDefinition(definition);
				return setValue(view, attribute.getAttributeValue().getValue()) ? view : null;
			} catch (ReflectiveOperationException e) {
				return null;
			}
		}

		/** The default delegate sets no per-application limits: every attribute may be set. */
		public boolean checkAccess(wt.iba.value.IBAHolder holder, wt.epm.ndi.EPMNDAttribute attribute, boolean checkedOut) {
			return true;
		}
	};

	/**
	 * Sets the value on the view, converted to the type its setValue takes (numbers, booleans,
	 * timestamps from text). Returns whether the value was set.
	 */
	public static boolean setValue(wt.iba.value.litevalue.AbstractValueView view, Object value) throws wt.util.WTException {
		if (value == null) {
			return false;
		}
		for (java.lang.reflect.Method m : view.getClass().getMethods()) {
			if (!m.getName().equals("setValue") || m.getParameterCount() != 1) {
				continue;
			}
			Class type = m.getParameterTypes()[0];
			String text = value.toString();
			try {
				Object arg = type == double.class ? (Object) Double.valueOf(text)
						: type == long.class ? (Object) Long.valueOf(text)
						: type == boolean.class ? (Object) Boolean.valueOf(text)
						: type == java.sql.Timestamp.class ? (value instanceof java.sql.Timestamp ? value : java.sql.Timestamp.valueOf(text))
						: type == String.class ? text : null;
				if (arg == null) {
					continue;
				}
				m.invoke(view, arg);
				return true;
			} catch (IllegalArgumentException e) {
				throw new wt.util.WTException(e, "wt.epm.util.EPMResource", "INVALID_ATTR_VALUE", new Object[] { view.getDefinition().getName(), text });
			} catch (ReflectiveOperationException e) {
				throw new wt.util.WTException(e);
			}
		}
		return false;
	}

	/** The class of the value views of the definition's kind (a StringDefView has StringValueDefaultView values). */
	public static Class getAttrValueClass(wt.iba.definition.litedefinition.AttributeDefDefaultView definition) throws wt.util.WTException {
		String kind = definition.getClass().getSimpleName().replace("DefView", "ValueDefaultView");
		try {
			return Class.forName("wt.iba.value.litevalue." + kind);
		} catch (ClassNotFoundException e) {
			throw new wt.util.WTException(e);
		}
	}

	/**
	 * A new value view of the definition holding the value. A value with units arrives already in the
	 * canonical units of its quantity (FloatingPointWithUnits converts), so unit only names the units it
	 * was given in.
	 */
	public static wt.iba.value.litevalue.AbstractValueView createValue(wt.iba.definition.litedefinition.AttributeDefDefaultView definition,
			Object value, String unit) throws wt.util.WTException {
		try {
			wt.iba.value.litevalue.AbstractValueView view = (wt.iba.value.litevalue.AbstractValueView) getAttrValueClass(definition)
					.getConstructor().newInstance();
			view.setDefinition(definition);
			setValue(view, value);
			return view;
		} catch (ReflectiveOperationException e) {
			throw new wt.util.WTException(e);
		}
	}

	/** Whether the view already holds the value: numbers compare by value, anything else by equals. */
	public static boolean valueEquals(wt.iba.value.litevalue.AbstractValueView view, Object value) throws wt.util.WTException {
		Object current;
		try {
			java.lang.reflect.Method getter = view instanceof wt.iba.value.litevalue.BooleanValueDefaultView
					? view.getClass().getMethod("isValue") : view.getClass().getMethod("getValue");
			current = getter.invoke(view);
		} catch (NoSuchMethodException e) {
			return false;
		} catch (ReflectiveOperationException e) {
			throw new wt.util.WTException(e);
		}
		if (value instanceof com.ptc.core.meta.common.FloatingPoint) {
			value = ((com.ptc.core.meta.common.FloatingPoint) value).getDouble();
		}
		if (current instanceof Number && value instanceof Number) {
			return ((Number) current).doubleValue() == ((Number) value).doubleValue();
		}
		return current != null && current.equals(value);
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
