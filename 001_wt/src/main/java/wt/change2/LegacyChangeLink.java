package wt.change2;

/**
 * Deprecated binary link between two versionable change items. A legacy link
 * can keep a reference to the ChangeProcessLink that replaces it.
 */
@Deprecated
@com.ptc.windchill.annotations.metadata.GenAsBinaryLink(superClass = wt.vc.VersionToVersionLink.class, roleA = @com.ptc.windchill.annotations.metadata.GeneratedRole(name = "roleAObject", type = VersionableChangeItem.class), roleB = @com.ptc.windchill.annotations.metadata.GeneratedRole(name = "roleBObject", type = VersionableChangeItem.class), properties = @com.ptc.windchill.annotations.metadata.GeneratedProperty(name = "replacementRef", type = wt.fc.ObjectReference.class, javaDoc = "Reference to instance of wt.change2.ChangeProcessLink used to replace this legacy link.", initialValue = "null", accessors = @com.ptc.windchill.annotations.metadata.PropertyAccessors(getAccess = com.ptc.windchill.annotations.metadata.GetAccess.PRIVATE, setAccess = com.ptc.windchill.annotations.metadata.SetAccess.PRIVATE)), tableProperties = @com.ptc.windchill.annotations.metadata.TableProperties(compositeIndex3 = "replacementRef.key.id"), extendable = false)
public abstract class LegacyChangeLink extends _LegacyChangeLink {

    static final long serialVersionUID = 1L;

    // define a local constant to refer to the FC resource name
    private static final String FC_RESOURCE = wt.fc.fcResource.class.getName();

    /**
     * Gets the reference to the replacement link, if this legacy link instance
     * has been replaced by a ChangeProcessLink.
     *
     * @return Reference to the replacement link, if any.
     */
    public final wt.fc.ObjectReference getReplacementRef() {
        // An empty reference, one whose referenced class is null, counts as no replacement, so
        // callers get null rather than that reference.
        return (replacementRef != null) && (replacementRef.getReferencedClass() != null) ? replacementRef : null;
    }

    /**
     * Gets the replacement link, if this legacy link instance has been replaced
     * by a ChangeProcessLink.
     *
     * @return The replacement link, if any.
     */
    public final ChangeProcessLink getReplacement() {
        // The cast relies on setReplacementRef accepting only ChangeProcessLink types.
        return getReplacementRef() == null ? null : (ChangeProcessLink) replacementRef.getObject();
    }

    /**
     * Sets the replacement link for this legacy link instance.
     *
     * @param replacement
     *            The replacement link, or null to clear it.
     */
    public final void setReplacement(ChangeProcessLink replacement) {
        try {
            // WTException is rethrown unchecked because this setter declares no checked
            // exceptions. Passing null clears the replacement.
            replacementRef = replacement == null ? null : wt.fc.ObjectReference.newObjectReference(replacement);
        } catch (wt.util.WTException e) {
            throw new wt.util.WTRuntimeException(e);
        }
    }

    /**
     * Sets the replacement link for this legacy link instance.
     *
     * @param replacementRef
     *            Refers to the replacement link by its object reference.
     */
    public final void setReplacementRef(wt.fc.ObjectReference replacementRef) {
        Class refClass = replacementRef == null ? null : replacementRef.getReferencedClass();
        // A reference with no referenced class skips the type check and is stored as given;
        // getReplacementRef then reports it as no replacement.
        if ((refClass != null) && !(ChangeProcessLink.class.isAssignableFrom(refClass))) {
            // The message arguments are the property name and the required type.
            throw new wt.util.WTRuntimeException(FC_RESOURCE, "35", new Object[] {
                    "replacementRef",
                    ChangeProcessLink.class.getName() });
        }
        this.replacementRef = replacementRef;
    }
}
