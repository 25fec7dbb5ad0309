// Stand-in for the platform's object initialization rules (attribute values a new object gets, such as its auto-generated number).
package wt.rule.init;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import wt.inf.container.WTContainerRef;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * The rules are the local properties "wt.rule.init.&lt;attribute&gt;.&lt;class name&gt;", looked up for the
 * object's class and its superclasses. A "number" rule's value is the prefix of generated numbers.
 */
public class InitRuleFacade {

    private static final AtomicLong SEQUENCE = new AtomicLong();

    /** The rule's value for attribute on the object (or class); null when no rule applies. */
    public Object getValue(String attribute, Object object, WTContainerRef container) throws WTException {
        String rule = rule(attribute, object);
        if (rule == null || !attribute.equals("number"))
            return rule;
        return rule + String.format("%010d", SEQUENCE.incrementAndGet());
    }

    public boolean isAutoNumber(Object object, WTContainerRef container) throws WTException {
        return rule("number", object) != null;
    }

    private static String rule(String attribute, Object object) throws WTException {
        try {
            WTProperties props = WTProperties.getLocalProperties();
            for (Class c = object instanceof Class ? (Class) object : object.getClass(); c != null; c = c.getSuperclass()) {
                String value = props.getProperty("wt.rule.init." + attribute + "." + c.getName());
                if (value != null)
                    return value;
            }
            return null;
        } catch (IOException e) {
            throw new WTException(e);
        }
    }
}
