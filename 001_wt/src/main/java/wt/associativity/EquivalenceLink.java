package wt.associativity;

import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.IconProperties;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.Serialization;
import com.ptc.windchill.annotations.metadata.SetAccess;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.beans.PropertyChangeEvent;

import wt.fc.ObjectToObjectLink;
import wt.fc.PersistenceHelper;
import wt.filter.Filterable;
import wt.introspection.PropertyDisplayName;
import wt.type.TypeDefinitionInfo;
import wt.type.Typed;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.Iterated;
import wt.vc.views.View;
import wt.vc.views.ViewReference;

/**
 * Link that tracks an Equivalence relationship between two {@link Iterated} objects.
 * Equivalence link carries two view properties, {@link EquivalenceLink#getDownstreamContext()}
 * and {@link EquivalenceLink#getUpstreamContext()}, which hold the context (View)
 * of each end.
 */
@GenAsBinaryLink(
        superClass = ObjectToObjectLink.class,
        interfaces = { Typed.class, Filterable.class, EquivalenceLinkTypeInterface.class},
        serializable= Serialization.EXTERNALIZABLE_BASIC,
        properties = {
                @GeneratedProperty(name = "isConsumable", type = Boolean.class,initialValue = "true"),
                @GeneratedProperty(name="description", type = String.class, constraints= @PropertyConstraints (upperLimit= 1000)),
                @GeneratedProperty(name="downstreamContextRef", type= wt.vc.views.ViewReference.class),
                @GeneratedProperty(name="upstreamContextRef", type= wt.vc.views.ViewReference.class),
                @GeneratedProperty(name="equivalenceIdentifier",type= long.class,
                        accessors =@PropertyAccessors(setAccess = SetAccess.PRIVATE),
                        javaDoc = "It is a unique identifier used to associate a consumption link to an " +
                                "equivalence link." +
                                "This identifier is used to improve efficiency for searching and managing {@link " +
                                "ConsumptionLink} objects.")
        },
        roleA =   @GeneratedRole(name = "upstream",type= Iterated.class),
        roleB =   @GeneratedRole(name = "downstream", type= Iterated.class),
        tableProperties=@TableProperties(tableName="EquivalenceLink"),
        iconProperties=@IconProperties(standardIcon="wtcore/images/part.gif", openIcon="wtcore/images/part.gif")
)
public class EquivalenceLink extends _EquivalenceLink
{
    // Fixed serial version. Change it only when the serialized form changes incompatibly, or
    // existing serialized links will fail to load.
    static final long serialVersionUID = 1L;

    // Role A (newRoleA) becomes the upstream end and role B (newRoleB) the downstream end, as
    // mapped by roleA/roleB in the annotation. Any WTException from initialize reaches the caller.
    public static EquivalenceLink newEquivalenceLink(Iterated newRoleA, Iterated newRoleB)
            throws WTException
    {
        EquivalenceLink asslink = new EquivalenceLink();
        // Binds both ends before the link is returned, so callers of this factory never see a link
        // without roles.
        asslink.initialize(newRoleA, newRoleB);
        return asslink;
    }


    // This link keeps no type definition, value or flex type path. The Typed members below return
    // null, and setValue ignores its arguments.
    public TypeDefinitionInfo getTypeDefinitionInfo() {
        return null;
    }

    public Object getValue() {
        return null;
    }

    public void setValue(String newValue,String forAttribute) {
        // no-op
    }

    public String getFlexTypeIdPath() {
        return null;
    }


    /**
     * Sets the downstream context view.
     *
     * @param viewForMaster Persistent view of the downstream context, or null to clear it.
     * @throws WTPropertyVetoException If the view is not persistent or no reference can be created for it.
     */
    public void setDownstreamContext(View viewForMaster) throws WTPropertyVetoException
    {
        // Null is allowed and clears the context. A non-null view must already be persisted before
        // a reference to it is stored.
        if (viewForMaster != null && !PersistenceHelper.isPersistent(viewForMaster))
        {
            Object[] objs = {new PropertyDisplayName(CLASSNAME, "view")};
            // Thrown before the assignment below, so the current reference stays as it was. The
            // event's old value is the identity of the currently referenced view, or null if none
            // is set. The new value is the rejected view.
            throw new WTPropertyVetoException("wt.associativity.associativityResource",
                    "1", objs,
                    new PropertyChangeEvent(this, "view",
                            (downstreamContextRef == null
                                    ?
                                    null
                                    :
                                    downstreamContextRef.getObject().getIdentity()),
                            viewForMaster.getIdentity()));
        }
        try
        {
            // The field is overwritten only if newViewReference returns. If it throws, the
            // previous reference is kept.
            this.downstreamContextRef =
                    (viewForMaster == null
                            ? null
                            : ViewReference.newViewReference(viewForMaster));
        }
        catch (WTException wte)
        {
            Object[] objs = {new PropertyDisplayName(CLASSNAME, "view")};
            // Reached only with a non-null view, because no reference is built for null, so
            // viewForMaster.getIdentity() is safe to call here. The localized text of the cause is
            // passed as the message key.
            throw new WTPropertyVetoException("wt.associativity.associativityResource", wte.getLocalizedMessage(), objs,
                    new PropertyChangeEvent(this, "view",
                            (downstreamContextRef == null
                                    ? null
                                    : downstreamContextRef.getObject().getIdentity()),
                            viewForMaster.getIdentity()));
        }
    }

    /**
     * Gets the downstream context view.
     *
     * @return Downstream View object, or null if no view is specified.
     */
    public View getDownstreamContext()
    {
        // Resolves the stored reference on each call. Returns null if the context was never set or
        // was cleared by passing null.
        return downstreamContextRef == null
                ? null
                : (View) downstreamContextRef.getObject();
    }

    /**
     * Sets the upstream context view.
     *
     * @param viewForTarget Persistent view of the upstream context, or null to clear it.
     * @throws WTPropertyVetoException If the view is not persistent or no reference can be created for it.
     */
    public void setUpstreamContext(View viewForTarget) throws WTPropertyVetoException
    {
        // Same rules as setDownstreamContext: null clears the context, and a non-null view must
        // already be persisted.
        if (viewForTarget != null && !PersistenceHelper.isPersistent(viewForTarget))
        {
            Object[] objs = {new PropertyDisplayName(CLASSNAME, "view")};
            // Thrown before assignment, so upstreamContextRef keeps its previous value. The old
            // value in the event is null when no upstream context is set.
            throw new WTPropertyVetoException("wt.associativity.associativityResource",
                    "1", objs,
                    new PropertyChangeEvent(this, "view",
                            (upstreamContextRef == null
                                    ?
                                    null
                                    :
                                    upstreamContextRef.getObject().getIdentity()),
                            viewForTarget.getIdentity()));
        }
        try
        {
            // If reference creation throws, the previous upstream reference is left in place.
            this.upstreamContextRef =
                    (viewForTarget == null
                            ? null
                            : ViewReference.newViewReference(viewForTarget));
        }
        catch (WTException wte)
        {
            Object[] objs = {new PropertyDisplayName(CLASSNAME, "view")};
            // viewForTarget is non-null here, since no reference is built for null.
            throw new WTPropertyVetoException("wt.associativity.associativityResource", wte.getLocalizedMessage(), objs,
                    new PropertyChangeEvent(this, "view",
                            (upstreamContextRef == null
                                    ? null
                                    : upstreamContextRef.getObject().getIdentity()),
                            viewForTarget.getIdentity()));
        }
    }

    /**
     * Gets the upstream context view.
     *
     * @return If none is specified then it returns null else view specified for the upstream context.
     */
    public View getUpstreamContext()
    {
        // Returns null if the upstream context was never set or was cleared.
        return upstreamContextRef == null
                ? null
                : (View) upstreamContextRef.getObject();
    }





    /**
     * Helper method to check for equality of contexts.
     *
     * @param oldContext Old context.
     * @param newContext New context.
     * @return True - If both contexts are equal else false. (Using null checks also if both are null then returns true.)
     */
    public static boolean areContextsEqual(Object oldContext, Object newContext)
    {
        // Two nulls count as equal.
        if (oldContext == null && newContext == null)
            return true;
        // A null old context with a non-null new one falls through to false. A non-null old
        // context is compared with its own equals, which under the equals contract returns false
        // for a null new context.
        if (oldContext != null)
        {
            if (oldContext.equals(newContext))
                return true;
        }
        return false;
    }
}
