// Kept in stubs, not 001_wt, with wt.admin.DomainAdministered (which stand-ins implement), whose types need it.
package wt.admin;

import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.GenAsObjectMappable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.Serialization;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;

import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.type.TypedUtility;
import wt.util.EnumeratorVector;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTMessage;

@GenAsObjectMappable(serializable = Serialization.EVOLVABLE, versions = -4140212213864197664L, 
properties = {
	//  ======================================================================
	//   ownerRef -
	//  ======================================================================
	@GeneratedProperty(
	    name = "ownerRef",  
	    type=ObjectReference.class, 
	    javaDoc = "Reference to an administrative domain.", 
	    accessors = @PropertyAccessors (setExceptions = {})
	),
	//  ======================================================================
	//   typeId -
	//  ======================================================================
	@GeneratedProperty(
	    name = "typeId",  
	    type=String.class, 
	    javaDoc = "Persistence type identifier of the type the selector refers to.", 
	    accessors = @PropertyAccessors (setExceptions = {}),
	    constraints = @PropertyConstraints (upperLimit = 220), 
	    columnProperties = @ColumnProperties (columnName = "className")
	),
	//  ======================================================================
	//   stateName -
	//  ======================================================================
	@GeneratedProperty(
	    name = "stateName",  
	    type=String.class, 
	    javaDoc = "State name (can be Selector.ALL_STATES).", 
	    accessors = @PropertyAccessors (setExceptions = {}),
	    constraints = @PropertyConstraints (upperLimit = 60)
	),
	//  ======================================================================
	//   eventKey -
	//  ======================================================================
	@GeneratedProperty(
	    name = "eventKey",  
	    type=String.class, 
	    javaDoc = "Name of the event.", 
	    accessors = @PropertyAccessors (setExceptions = {})
	),
})

public class Selector extends _Selector {

    // Every condition is appended against query class index 0, the single class the QuerySpec is
    // built on.
    private static final int[] FROM_INDEX = {0};
    public static final String ALL_STATES = "ALL";
    public static final String ALL_EVENTS = "ALL";
    public static final String TOP_CLASS = WTObject.class.getName();
    public static final String SELECTOR_NAME = "selector";

    static final long serialVersionUID = 1;

    protected static final long PRE_R6_VERSION_UID = -2790695335310407513L;

    // A pre-R6 stream holds typeId, eventKey, ownerRef, stateName in that order, unlike the
    // current order. Any other version UID is rejected with InvalidClassException.
    boolean readOldVersion(ObjectInput input, long externalizationVersionUID, boolean classIdentifier, boolean object) throws IOException, ClassNotFoundException {
	boolean result = true;
	if (externalizationVersionUID == PRE_R6_VERSION_UID) {
	    typeId = (String) input.readObject();
	    eventKey = (String) input.readObject();
	    ownerRef = (ObjectReference) input.readObject();
	    stateName = (String) input.readObject();
	} else {
	    throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + externalizationVersionUID + " local class externalizationVersionUID=" + -4140212213864197664L);
	}
	return result;
    }

    //  ======================================================================
    //   Object utilities
    //  ======================================================================

    public String toString() {
	return "<" + getOwnerRef() + ", " + getTypeId() + ", " + getStateName() + ", " + getEventKey() + ">";
    }

    // Builds a wildcard selector: no owner, the top class, all states and all events.
    public static Selector newSelector() throws WTException {
	Selector theSelector = new Selector();
	theSelector.initialize();
	return theSelector;
    }

    /**
     * This method should not be called by anyone but newSelector()
     **/
    protected void initialize() throws WTException {
	setOwnerRef(null);
	setTypeId(TOP_CLASS);
	setStateName(ALL_STATES);
	setEventKey(ALL_EVENTS);
    }

    public static Selector newSelector(ObjectReference ownerRef) throws WTException {
	Selector theSelector = new Selector();
	theSelector.initialize(ownerRef);
	return theSelector;
    }

    /**
     * This method should not be called by anyone but newSelector(ObjectReference)
     **/
    protected void initialize(ObjectReference ownerRef) throws WTException {
	// Every field except the owner stays null, so getQuerySpec filters only on the owner's domain.
	setOwnerRef(ownerRef);
	setTypeId(null);
	setStateName(null);
	setEventKey(null);
    }

    public static Selector newSelector(Selector original) throws WTException {
	Selector theSelector = new Selector();
	theSelector.initialize(original);
	return theSelector;
    }

    /**
     * This method should not be called by anyone but newSelector(Selector)
     **/
    protected void initialize(Selector original) throws WTException {
	setOwnerRef(original.getOwnerRef());
	setTypeId(original.getTypeId());
	setEventKey(original.getEventKey());
	setStateName(original.getStateName());
    }

    // True when any one of the four fields is null. It is the exact negation of isGoodForRule.
    public boolean hasNullFields() {
	if (getOwnerRef() == null) {
	    return true;
	}
	if (getTypeId() == null) {
	    return true;
	}
	if (getEventKey() == null) {
	    return true;
	}
	if (getStateName() == null) {
	    return true;
	}
	return false;
    }

    public boolean hasAllNullFields() {
	return (getOwnerRef() == null && getTypeId() == null && getEventKey() == null && getStateName() == null);
    }

    public boolean equals(Object obj) {
	if (obj instanceof Selector) {
	    Selector selector = (Selector) obj;
	    // All four fields must be non-null on this instance, or a NullPointerException is thrown
	    // here and in hashCode.
	    if (getTypeId().equals(selector.getTypeId()) && getStateName().equals(selector.getStateName()) && getEventKey().equals(selector.getEventKey()) && getOwnerRef().equals(selector.getOwnerRef())) {
		return true;
	    }
	}
	return false;

    }

    public int hashCode() {
	// The field hashes are XORed, so equal selectors always give equal hashes.
	return getTypeId().hashCode() ^ getStateName().hashCode() ^ getEventKey().hashCode() ^ getOwnerRef().hashCode();
    }

    // With no ancestor argument, only the owner's own domain id is matched.
    public QuerySpec getQuerySpec(Class clazz) throws WTException {
	return getQuerySpec(clazz, null);
    }

    // When systemMode is true, the owner's ancestor domain ids come from the domain manager. When
    // it is false, only the owner's id is used.
    public QuerySpec getQuerySpec(Class clazz, boolean systemMode) throws WTException {
	return getQuerySpec(clazz, Boolean.valueOf(systemMode));
    }

    // Accepted forms for object are null, Boolean, long[] of ancestor ids, or a Collection of
    // ObjectReference. Any other form throws WTException. With long[] {3, 7} and owner id 9, the
    // ids are {3, 7, 9}. With a Collection of two references, the array has length 3 and the
    // owner's id sits at index 0.
    private QuerySpec getQuerySpec(Class clazz, Object object) throws WTException {
	QuerySpec qs = new QuerySpec(clazz);
	boolean first = true;
	if (getOwnerRef() != null) {
        boolean invalidType = false;
        long[] domainIds = null;
        if (object == null || object instanceof Boolean) {
            if (object != null && ((Boolean) object).booleanValue()) {
                domainIds = AdministrativeDomainServerHelper.manager
                        .getAncestorDomainIds(getOwnerRef());
            } else {
                // Adding to a null array yields a one-element array holding only the owner's id.
                domainIds = ArrayUtils.add((long[]) null,
                        ((ObjectIdentifier) getOwnerRef().getKey()).getId());
            }
        } else if (object instanceof long[]) {
            domainIds = ArrayUtils.add((long[]) object,
                    ((ObjectIdentifier) getOwnerRef().getKey()).getId());
        } else if (object instanceof Collection) {
            domainIds = new long[((Collection) object).size() + 1];
            domainIds[0] = ((ObjectIdentifier) getOwnerRef().getKey())
                    .getId();
            int index = 1;
            Iterator iterator = ((Collection) object).iterator();
            while (iterator.hasNext()) {
                Object o = iterator.next();
                if (o instanceof ObjectReference) {
                    domainIds[index++] = ((ObjectIdentifier) ((ObjectReference) o)
                            .getKey()).getId();
                } else {
                    // The first element that is not an ObjectReference stops the loop and leads to
                    // the exception below.
                    invalidType = true;
                    break;
                }
            }
        } else {
            invalidType = true;
        }
        if (invalidType) {
            // object is never null here, because null always takes the first branch.
            throw new WTException(
                    "Un-suppported instance of ancestor domain object: "
                            + object.getClass().getName());
        }
	    qs.appendWhere(new SearchCondition(clazz, "selector.ownerRef.key.id", domainIds), FROM_INDEX);
	    first = false;
	}
	// Null fields add no condition, so null acts as a wildcard in the query. ALL_STATES and
	// ALL_EVENTS are matched as literal values. The first flag decides whether an AND must precede
	// the next condition.
	if (getTypeId() != null) {
	    if (!(first)) {
		qs.appendAnd();
	    }
	    qs.appendWhere(new SearchCondition(clazz, "selector.typeId", SearchCondition.EQUAL, getTypeId()), FROM_INDEX);
	    first = false;
	}
	if (getStateName() != null) {
	    if (!(first)) {
		qs.appendAnd();
	    }
	    qs.appendWhere(new SearchCondition(clazz, "selector.stateName", SearchCondition.EQUAL, getStateName()), FROM_INDEX);
	    first = false;
	}
	if (getEventKey() != null) {
	    if (!(first)) {
		qs.appendAnd();
	    }
	    qs.appendWhere(new SearchCondition(clazz, "selector.eventKey", SearchCondition.EQUAL, getEventKey()), FROM_INDEX);
	    first = false;
	}
	return qs;
    }

    // Returns true when the argument's type equals this type or is an instance of it. Its state
    // must also equal this state, unless this state is ALL_STATES. Its event must equal this
    // event, unless this event is ALL_EVENTS. The relation is reflexive. This selector's typeId,
    // stateName and eventKey must be non-null.
    public boolean isMoreGeneral(Selector selector) {
	// The owner reference is not taken into account here
	if (getTypeId().equals(selector.getTypeId()) || TypedUtility.isInstanceOf(selector.getTypeId(), getTypeId())) {
	    if (getStateName().equals(selector.getStateName()) || getStateName().equals(ALL_STATES)) {
		if (getEventKey().equals(selector.getEventKey()) || getEventKey().equals(ALL_EVENTS)) {
		    return true;
		}
	    }
	}
	return false;
    }

    public boolean isGoodForList() {
	return isGoodForRule();
    }

    // A selector is usable for a rule or list only when all four fields are set.
    public boolean isGoodForRule() {
	if (getOwnerRef() == null) {
	    return false;
	}
	if (getTypeId() == null) {
	    return false;
	}
	if (getStateName() == null) {
	    return false;
	}
	if (getEventKey() == null) {
	    return false;
	}
	return true;
    }

    /**
     * Return children more specific to 'this' in 'groupOfSelectors'
     **/
    public Enumeration getChildren(Vector groupOfSelectors) {
	// Because isMoreGeneral is reflexive, this selector is returned among its own children if it
	// is in the group.
	EnumeratorVector children = new EnumeratorVector();
	Enumeration selectors = groupOfSelectors.elements();
	while (selectors.hasMoreElements()) {
	    Selector child = (Selector) selectors.nextElement();
	    if (isMoreGeneral(child)) {
		children.addElement(child);
	    }
	}
	return children;
    }

    /**
     * Return parents more generals to 'this' in 'groupOfSelectors'
     **/
    public Enumeration getParents(Vector groupOfSelectors) {
	// Every element must be a Selector, or the cast throws ClassCastException. The same rule
	// applies in getChildren.
	EnumeratorVector parents = new EnumeratorVector();
	Enumeration selectors = groupOfSelectors.elements();
	while (selectors.hasMoreElements()) {
	    Selector parent = (Selector) selectors.nextElement();
	    if (parent.isMoreGeneral(this)) {
		parents.addElement(parent);
	    }
	}
	return parents;
    }

    /**
     * Translate eventKey into its proper internationalized string for this event
     **/
    public String getLocalizedEventKey() {
	return WTMessage.getLocalizedMessage(AdministrativeDomainHelper.EVENT_RESOURCE, getEventKey(), null);
    }

    // This reverse lookup uses the context locale's bundle. If several keys share the same text,
    // the first one enumerated wins. When nothing matches, AdministrativeDomainException message
    // "4" is thrown. A null argument throws NullPointerException once the bundle has any key.
    public void setLocalizedEventKey(String localizedEventKey) throws WTException {
	// Reverse lookup of the event key by its localized text
	Locale locale = WTContext.getContext().getLocale();
	ResourceBundle bundle = ResourceBundle.getBundle(AdministrativeDomainHelper.EVENT_RESOURCE, locale);
	Enumeration eventKeys = bundle.getKeys();
	while (eventKeys.hasMoreElements()) {
	    String key = (String) eventKeys.nextElement();
	    if (localizedEventKey.equals(bundle.getString(key))) {
		setEventKey(key);
		return;
	    }
	}
	Object[] args = new Object[1];
	args[0] = localizedEventKey;
	throw new AdministrativeDomainException(null, "wt.admin.adminResource", "4", args);
    }

    // The current stream order is eventKey, ownerRef, stateName, typeId. It must match the writer
    // exactly.
    boolean readVersion_4140212213864197664L(ObjectInput input, long externalizationVersionUID, boolean classIdentifier) throws IOException, ClassNotFoundException {
	eventKey = (String) input.readObject();
	ownerRef = (ObjectReference) input.readObject();
	stateName = (String) input.readObject();
	typeId = (String) input.readObject();
	return true;
    }
}
